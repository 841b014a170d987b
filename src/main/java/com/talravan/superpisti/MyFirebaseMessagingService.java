/*
 * Turns every received Firebase message into a system notification that opens Start with the extra
 * fromnotify set to 2, clearing activities above it. Token storage is inherited by extending the
 * token service. The text is the message's notification body, or empty for data-only messages.
 * From Android 8.0 the "superpisti" channel is created before posting; recreating an existing
 * channel has no effect. The fixed id 0 means each new notification replaces the previous one.
 */
package com.talravan.superpisti;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends MyFirebaseInstanceIDService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Intent intent = new Intent(this, Start.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("fromnotify", 2);

        // FLAG_IMMUTABLE is required for pending intents when targeting Android 12 or later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "superpisti")
                .setSmallIcon(R.drawable.notifyicon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationManager.createNotificationChannel(new NotificationChannel("superpisti", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        notificationManager.notify(0, notificationBuilder.build());
    }
}
