/*
 * Feeds push messages straight to the push service as Firebase would, then checks the
 * notifications the system manager holds, the intents their taps carry, the dialog MainActivity
 * shows for each, and the records the stub server receives. The first test waits for the analytics
 * tracker to start before delivering any message, and ends by signing out to show that messages
 * are then dropped. The second seeds an installation record both on the server and in the session
 * store, so that a new token has a record to update.
 */
package app.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.AppTestBase;
import com.welviro.oetouch.ui.MainActivity;
import com.welviro.sdk.NovoSdk;
import com.welviro.sdk.NovoSession;
import com.welviro.sdk.NovoUser;
import com.welviro.sdk.push.PushNotificationService;
import com.google.firebase.messaging.RemoteMessage;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import intents.IntentFactory;
import stub.StubData;

/**
 * The launcher registers for push; a message that Firebase delivers to the service shows on
 * the push channel, and a tap on it opens MainActivity, which shows its text, for each message
 * type. A new device token reaches the platform's installation record.
 */
public class PushJobsTest extends AppTestBase {

    /**
     * Builds a data-only message: the type, the alert text that the notification and dialog show,
     * and one extra key such as an order or campaign id.
     */
    private static RemoteMessage message(String type, String alert, String key, String value) {
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString("alert", alert);
        data.putString(key, value);
        return new RemoteMessage(data);
    }

    /** The analytics tracker starts once the session is ready and the engagement subscription is found. */
    static void waitForTracker() throws Exception {
        // Reads the private static AtomicBoolean named initialized through reflection and polls
        // until it turns true.
        final java.lang.reflect.Field started = analytics.tracker.SignInHelper.class.getDeclaredField("initialized");
        started.setAccessible(true);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ((java.util.concurrent.atomic.AtomicBoolean) started.get(null)).get();
            }
        });
    }

    private static boolean dialogShows(String message) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs already dismissed stay in the shown list, so only those still showing are
            // checked, by their standard message view.
            android.widget.TextView text = dialog.isShowing() ? (android.widget.TextView) dialog.findViewById(android.R.id.message) : null;
            if (text != null && message.contentEquals(text.getText())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eachMessageTypeShowsOnThePushChannelAndATapOpensItInTheApp() throws Exception {
        launchSignedIn("pat.buyer");
        waitForTracker();
        Context context = RuntimeEnvironment.getApplication();
        PushNotificationService service = Robolectric.setupService(PushNotificationService.class);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The type strings differ in case, and each of the three still has to yield one
        // notification.
        service.onMessageReceived(message("campaign", "Cable ties 20% off this week", "campaignId", "CMP-7"));
        service.onMessageReceived(message("ORDER", "Order 4711 has shipped", "orderId", "4711"));
        service.onMessageReceived(message("error", "Order 4712 could not be released", "orderId", "4712"));
        assertEquals("NOVO.PUSH.CHANNEL", manager.getNotificationChannels().get(0).getId());
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(3, shown.size());

        String[] alerts = {"Cable ties 20% off this week", "Order 4711 has shipped", "Order 4712 could not be released"};
        for (int i = 0; i < 3; i++) {
            Notification notification = shadowOf(manager).getNotification(i);
            assertEquals("NOVO.PUSH.CHANNEL", notification.getChannelId());
            // The tap's PendingIntent keeps the intent it wraps; it must target MainActivity with
            // the push-handling command.
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals(IntentFactory.Destination.HandlePushNotification, IntentFactory.getCommand(tap));
            // Delivering the saved intent to the running activity plays the user's tap.
            controller.newIntent(tap);
            idle();
            assertTrue("not shown: " + alerts[i], dialogShows(alerts[i]));
        }

        // The campaign's notice reported the app opened from it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getData().first("appOpened", "campaignId", "CMP-7") != null;
            }
        });
        // Only one app-opened record exists, so the order and error taps report none.
        assertEquals(1, server.getData().table("appOpened").size());

        // Signed out, a message shows nothing.
        NovoUser.logOut();
        // After sign-out the count stays at three, so this message posts no notification.
        service.onMessageReceived(message("order", "Order 4713 has shipped", "orderId", "4713"));
        assertEquals(3, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void aNewDeviceTokenIsSavedOnThePlatformsInstallationRecord() throws Exception {
        signIn("pat.buyer");
        launch();
        String appId = NovoSession.getInstance().getAppId();
        // The installation the sign-in registered.
        ObjectNode installation = StubData.MAPPER.createObjectNode();
        // The record's app id and user id tie it to this app and the signed-in user, like the
        // record the sign-in registers.
        installation.put("_id", "PUSH-INST-1");
        installation.put("installationId", "PUSH-DEVICE-1");
        installation.put("appId", appId);
        installation.put("userId", NovoUser.getCurrentUser().getUserId());
        server.getData().add("productInstallations", installation);
        // Saving the same installation id in the session store pairs this device with the seeded
        // record.
        NovoSdk.getSessionStore().saveInstallationId(appId, "PUSH-DEVICE-1");

        Robolectric.setupService(PushNotificationService.class).onNewToken("fcm-token-42");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls the seeded record until its deviceToken equals the new token; comparing
                // from the literal's side keeps a missing token from throwing.
                return "fcm-token-42".equals(server.getData().first("productInstallations", "_id", "PUSH-INST-1").path("deviceToken").getTextValue());
            }
        });
    }
}
