/*
 * Turns incoming Firebase messages that carry a notification part into a system notification that
 * opens ActivitySplash when tapped. onMessageReceived drops data-only messages and hands the title
 * and body to showNotification. That method builds the notification one way before Android O and
 * another from Android O on, where a channel is required. Every notification uses id 0, so a new
 * one replaces the one shown before it.
 */
package com.welvotro.jacket.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.welvotro.jacket.R;
import com.welvotro.jacket.activity.ActivitySplash;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    /**
     * Channel id used both to create the channel and to tag the notification on Android O and
     * later; the two must match.
     */
    String CHANNEL_ID = "com.example.jacket";

    private void showNotification(String title, String body) {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears any earlier notification with id 0 before posting the new one under the same id.
        mNotificationManager.cancel(0);
        Intent intent = new Intent(this, ActivitySplash.class);
        // If ActivitySplash is already in the task, the activities above it are closed instead of
        // stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            // Default importance, since lower ones play no sound.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Creating a channel whose id already exists does not replace its settings, so later
            // changes to lights or vibration here need a new channel id.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // Alternating wait and vibrate times in milliseconds, starting with a 100 ms wait and
            // then 200 ms of vibration.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mNotificationManager.createNotificationChannel(mChannel);
            mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setStyle(new NotificationCompat.BigTextStyle(mBuilder).bigText(body).setBigContentTitle(title).setSummaryText(getString(R.string.app_name)))
                    .setContentTitle(title).setContentText(body)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setSound(soundUri)
                    .setFullScreenIntent(null, true)
                    .setAutoCancel(true).setChannelId(CHANNEL_ID);
        } else {
            mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setStyle(new NotificationCompat.BigTextStyle(mBuilder).bigText(body).setBigContentTitle(title).setSummaryText(getString(R.string.app_name)))
                    .setContentTitle(title).setContentText(body)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setSound(soundUri)
                    .setFullScreenIntent(null, true)
                    .setAutoCancel(true);
        }

        // Applied after either branch so both API levels share the accent color and the tap
        // action.
        mBuilder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary)).setContentIntent(pendingIntent);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(0, mBuilder.build());


    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // This method is called as soon as the notification is received. A message with only a
        // data payload has no notification part to show.
        if (remoteMessage.getNotification() != null) {
            showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
    }

}
