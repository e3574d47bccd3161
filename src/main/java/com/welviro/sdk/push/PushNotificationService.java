/*
 * Receives Firebase push messages and hands them to one process-wide PushListener. register must
 * be called before messages arrive: it stores the first listener only, and asks Google Play
 * services to become available on the given activity when they are not. On its first message, each
 * service instance calls createChannel once. It then converts every message to a PushMessage and
 * passes it to showNotification. New push tokens go to the session's install tracking.
 */
package com.welviro.sdk.push;

import com.welviro.sdk.NovoSession;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import push.PushListener;
import app.task.SupportActivityBase;

/**
 * Service used internally for receiving push notifications from Firebase.
 */
public class PushNotificationService extends FirebaseMessagingService {

    private static final String TAG = PushNotificationService.class.getName();

    private static PushListener listener;
    /**
     * This is an instance field, so createChannel runs again if Android creates a new service
     * instance.
     */
    private boolean started;

    public static void register(PushListener pushListener, SupportActivityBase registration) {
        // Later calls return here, so the first listener registered stays for the life of the
        // process.
        if (listener != null) {
            return;
        }
        listener = pushListener;

        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();

        int resultCode = apiAvailability.isGooglePlayServicesAvailable(registration);
        if (resultCode != ConnectionResult.SUCCESS) {
            apiAvailability.makeGooglePlayServicesAvailable(registration);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages that arrive before register has been called are dropped.
        PushListener currentListener = listener;

        if (currentListener != null) {
            if (!started) {
                started = true;
                currentListener.createChannel(getApplicationContext());
            }

            PushMessage message;
            message = PushMessage.fromRemoteMessage(remoteMessage);
            listener.showNotification(message, getApplicationContext());
        }
    }

    /**
     * Receives the push identifier of this installation.
     */
    @Override
    public void onNewToken(String token) {
        new StringBuilder()
                .append("------------------------------------ Push ID ----------------------------------------\n")
                .append(token);
        NovoSession.getInstance().trackInstall(getApplicationContext(), token);
    }
}
