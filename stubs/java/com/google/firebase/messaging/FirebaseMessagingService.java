// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging, not
// served): only the members the app overrides; the service itself receives nothing.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called when a push message arrives. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when the push token of this installation changes. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
