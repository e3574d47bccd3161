/*
 * Auto log-out timer held in one static instance shared by all callers. start arms it with a
 * stored interaction time and a timeout, and touch and onPause record interaction. onResume and
 * touch check for expiry; on expiry they drop the instance and start an AutoLogOut command intent.
 * While the timer is armed, the last interaction time is pushed to UserSessionManager.
 */
package app.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import intents.IntentFactory;
import com.welviro.oetouch.managers.UserSessionManager;

public class SessionTimer {
    // auto log out handling
    private static SessionTimer current = null;
    private long lastActivity; // last user interaction
    private long lastRefresh;
    private long timeout;

    /**
     * Callers check current for null first, because this dereferences it. Example: lastActivity
     * 1,000,000 with timeout 600,000 expires once the clock passes 1,600,000.
     */
    private static boolean logOutIfExpired(Context context) {
        // timeout is in milliseconds, so expiry means more than that long
        // has passed since lastActivity.
        if( current.lastActivity + current.timeout < System.currentTimeMillis() ) {
            // session has expired
            current = null;
            Intent intent = IntentFactory.createCommandIntent(IntentFactory.Destination.AutoLogOut, context);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    public static void onResume(Activity activity) {
        // Resuming refreshes at once, without the one-minute throttle, but does not move
        // lastActivity.
        if( current != null && !logOutIfExpired(activity) )  {
            refreshSession(activity);
        }
    }

    public static void onPause(Activity activity) {
        if( current != null )  {
            touch(activity); // pause = touch
        }
    }

    public static void touch( Context context ) {
        if( current == null )
            return;
        if( logOutIfExpired(context) )
            return;

        current.lastActivity = System.currentTimeMillis();
        // only refresh if at least a minute has passed
        if( (current.lastRefresh + DateUtils.MINUTE_IN_MILLIS) < current.lastActivity ) {
            refreshSession(context);
        }
    }

    public static void clear() {
        current = null;
    }

    /**
     * The immediate touch first tests lastInteraction, so a stored time already past the timeout
     * logs out here. Otherwise lastActivity becomes now, and because lastRefresh was just set, no
     * refresh follows. A timeout of zero or less disables the timer.
     */
    public static void start(Context context, long lastInteraction, long timeout) {
        if( timeout > 0 ) {
            current = new SessionTimer();
            current.lastActivity = lastInteraction;
            current.timeout = timeout;
            current.lastRefresh = System.currentTimeMillis();
            touch(context);
        } else {
            current = null;
        }
    }

    private static void refreshSession(Context context) {
        current.lastRefresh = System.currentTimeMillis();
        UserSessionManager.updateLastInteraction(context, current.lastActivity);
    }
}
