package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Cloud Messaging's service base class, which no package registry here
 * serves. Only the members the app calls or overrides: Firebase calls onMessageReceived for each
 * data message and onNewToken when the device's push token changes. Tests deliver a message by
 * calling onMessageReceived on the service, as Firebase would.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
