/*
 * Creates the push notification channel and posts one notification for each incoming push message
 * while a user is logged in. On Android O and later, createChannel must run first, because
 * showNotification posts to the same channel id, "NOVO.PUSH.CHANNEL". Each notification takes a
 * fresh id from a per-instance counter, and tapping it opens the intent that IntentFactory builds
 * for that message.
 */
package app.notify;

import intents.IntentFactory;
import push.PushListener;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.welviro.sdk.NovoUser;
import com.welviro.sdk.push.PushMessage;
import com.inlinelectric.oetouch.R;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationHelper implements PushListener {

    private AtomicInteger idCounter = new AtomicInteger(0);

    @Override
    public void createChannel(Context context) {
        // NotificationChannel exists only from API 26; earlier versions need no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Resources resources = context.getResources();
            NotificationChannel pushChannel = new NotificationChannel("NOVO.PUSH.CHANNEL",
                    resources.getString(R.string.push_channel_title), NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(pushChannel);
        }
    }

    @Override
    public void showNotification(PushMessage message, Context context) {
        // Returns before taking an id, so ignored messages do not advance the counter.
        if (!NovoUser.isLoggedIn()) return;
        // The same id serves as both notification id and PendingIntent request code, so each
        // notification stays separate instead of replacing the previous one, and each keeps its
        // own intent extras.
        int id = idCounter.getAndIncrement();
        Intent intent = IntentFactory.createPushNotificationIntent(message, context);
        Resources resources = context.getResources();
        // The app name fills the format argument of the notification_title string.
        String title = resources.getString(R.string.notification_title,
                resources.getString(R.string.app_name));
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle()
                .setBigContentTitle(title)
                .bigText(message.getAlert());
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, "NOVO.PUSH.CHANNEL")
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(title)
                        .setContentText(message.getAlert())
                        .setStyle(bigText)
                        .setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_ONE_SHOT))
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        notificationManagerCompat.notify(id, notificationBuilder.build());
    }
}
