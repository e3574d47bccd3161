/*
 * Two callbacks a push handler implements: one sets up the notification channel and one shows each
 * incoming message.
 */
package push;

import android.content.Context;

import com.welviro.sdk.push.PushMessage;

/**
 * Receives the push messages that PushNotificationService takes from Firebase.
 */
public interface PushListener {

    /**
     * Called once per service instance, before its first message.
     */
    void createChannel(Context context);

    void showNotification(PushMessage message, Context context);
}
