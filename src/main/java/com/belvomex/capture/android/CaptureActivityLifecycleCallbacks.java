/*
 * Tracks whether the application is visible from activity lifecycle calls. onActivityStarted and
 * onActivityStopped keep a running count of started activities. The subclass's onVisibilityChanged
 * is called when that count leaves zero or returns to it. A flag carried from a stop to the next
 * start holds back both reports when the stop came from a configuration change. An instance gets
 * these calls only once it is registered with the Application, and the remaining callbacks do
 * nothing.
 */
package com.belvomex.capture.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Counts the started activities of the application and reports when the application comes to the
 * foreground (the first one starts) and goes to the background (the last one stops). An activity
 * recreated for a configuration change does not count as leaving.
 */
abstract class CaptureActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private int startedActivities;
    /**
     * Set by the last stop; true means the stopped activity is being recreated, so the count
     * returning to one on the next start is not a new foreground.
     */
    private boolean changingConfigurations;

    protected abstract void onVisibilityChanged(Context context, AppVisibility visibility);

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        if (startedActivities == 1 && !changingConfigurations) {
            onVisibilityChanged(activity.getApplicationContext(), AppVisibility.FOREGROUND);
        }
        // Cleared after every start, so the flag covers only the one start that follows a
        // configuration-change stop.
        changingConfigurations = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        // Example: rotating the only activity stops it (count 1 to 0, flag true, no BACKGROUND)
        // and starts it again (count 0 to 1, flag true, no FOREGROUND).
        changingConfigurations = activity.isChangingConfigurations();
        if (startedActivities == 0 && !changingConfigurations) {
            onVisibilityChanged(activity.getApplicationContext(), AppVisibility.BACKGROUND);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
