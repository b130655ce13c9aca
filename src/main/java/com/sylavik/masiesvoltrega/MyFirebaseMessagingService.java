/*
 * Turns each incoming data message into one system notification. The "titol" field becomes the
 * text, and an optional "title" field replaces the default title from CommonUtilities. Tapping the
 * notification opens AndroidXMLParsingActivity. Every notification uses id 0, so a new message
 * replaces the previous one, and the launcher badge is set to 1.
 */
package com.sylavik.masiesvoltrega;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // Returns null when the payload has no "titol" key, and the notification then has no body
        // text.
        String missatge = data.get("titol");

        String title=CommonUtilities.TITOL_NOTIFICACIONS;
        if(data.containsKey("title"))title = data.get("title");

        sendNotification(title,missatge);

    }

    private void sendNotification(String title, String missatge) {
        Intent intent = new Intent(this, AndroidXMLParsingActivity.class);

        // Request code 0 and no flags, so every notification shares one PendingIntent for the same
        // activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_stat_name)
                        .setContentTitle(title)
                        .setContentText(missatge)
                        .setAutoCancel(true)
                        .setVibrate(new long[] { 1000, 1000, 1000}) //THIS IS THE VIBRATE PART
                        .setLights(Color.BLUE, 1, 1)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Uses the channel id string as the visible name too. Creating a channel that already
            // exists leaves it unchanged, so calling this on every message is harmless.
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.default_notification_channel_id),
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Always sets the badge to 1, however many messages have arrived.
        ShortcutBadger.applyCount(getApplicationContext(), 1);

        // The fixed id 0 makes each message overwrite the one already shown.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
