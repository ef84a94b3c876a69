/*
 * Receives Firebase Cloud Messaging pushes and turns any message that carries a notification part
 * into a local notification, whose tap target depends on the data payload. onMessageReceived logs
 * the payload and passes the title, body and data map to sendNotification. sendNotification copies
 * the data into a Bundle, makes sure the high-importance channel exists on Android O and later,
 * picks the activity to open, and posts the notification. A "url" entry wins and opens
 * WebContentActivity. Otherwise any verse key opens VerseNotificationActivity, and all other
 * messages open the splash screen with every data entry as an extra. Refreshed tokens are logged
 * and handed to sendRegistrationToServer.
 */
package bellanix.dailybible;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "DBMsgService";

    /**
     * Data-only messages, which have no notification part, are only logged here and never produce
     * a notification.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Notifications are built here; see sendNotification method below.

        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

            // Both branches have the same effect, because putExtras skips a null or empty map, so
            // either way the Bundle stays empty.
            if (remoteMessage.getData().size() > 0) {
                sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), remoteMessage.getData());
            } else {
                sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), null);
            }
        }


    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        sendRegistrationToServer(token);
    }

    /**
     * Copies every data entry into the Bundle as a String extra. When the map is null or empty the
     * Bundle is left untouched, and that is what makes the later key checks fail cleanly.
     */
    private void putExtras(Bundle bundle, Map<String, String> data) {
        if (data != null && data.size() > 0) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                bundle.putString(entry.getKey().toString(), entry.getValue().toString());
            }
        }
    }

    /**
     * Does nothing with the token.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageTitle, String messageBody, Map<String, String> data) {
        // Fallback title, used further down when the message title is null or empty.
        String title = "Daily Bible";

        Bundle extras = new Bundle();
        Intent intent = null;

        putExtras(extras, data);


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O on. Creating a channel whose id is
        // already registered does not change its importance, lights or vibration, so these
        // settings take effect only the first time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.notification_channel_id_2);
            String channelName = getString(R.string.notification_channel_name_2);
            String description = getString(R.string.notification_channel_desc_2);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(description);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        // "url" is checked first, so a message with both a url and verse keys opens the web view.
        if (extras.containsKey("url")) {
            intent = new Intent(this, WebContentActivity.class);

            intent.putExtra("url", extras.getString("url"));

        } else {
            // extras only holds keys when data was non-null, so data is non-null in this branch.
            // Keys missing from data become null extras. Example: data
            // {"book":"John","chapter":"3"} gives null verse, title and reference.
            if (isVerseNotification(extras)) {
                String translation = data.get("translation");
                String book = data.get("book");
                String chapter = data.get("chapter");
                String verse = data.get("verse");
                String verseTitle = data.get("title");
                String verseReference = data.get("reference");

                intent = new Intent(this, VerseNotificationActivity.class);

                intent.putExtra("translation", translation);
                intent.putExtra("book", book);
                intent.putExtra("chapter", chapter);
                intent.putExtra("verse", verse);
                intent.putExtra("title", verseTitle);
                intent.putExtra("reference", verseReference);
            } else {
                intent = new Intent(this, DailyBibleSplashActivity.class);
                intent.putExtras(extras);
            }

        }

        // Required because the activity is started from a service context, which is outside any
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Every notification uses request code 0, so FLAG_CANCEL_CURRENT replaces the previous
        // pending intent, and FLAG_ONE_SHOT lets this one fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Bitmap icon = null;
        // If the resource is not a BitmapDrawable, for example a vector drawable, icon stays null
        // and no large icon is shown.
        Drawable drawableIcon = getResources().getDrawable(R.drawable.icon);
        if (drawableIcon instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawableIcon;
            if (bd.getBitmap() != null) {
                icon = bd.getBitmap();
            }
        }

        if (messageTitle == null || messageTitle.isEmpty()) {
            messageTitle = title;
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_id_2))
                .setSmallIcon(R.drawable.icon)
                .setLargeIcon(icon)
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // The fixed id 0 makes each new message replace the previous notification instead of
        // stacking.
        if (notificationManager != null) {
            notificationManager.notify(0, notificationBuilder.build());
        }
    }

    /**
     * Returns true when any of book, chapter, title or translation is present. verse or reference
     * alone do not count, so {"verse":"16"} opens the splash screen while {"book":"John"} opens
     * the verse screen.
     */
    private boolean isVerseNotification(Bundle bundle) {
        if (bundle.containsKey("book")
                || bundle.containsKey("chapter")
                || bundle.containsKey("title")
                || bundle.containsKey("translation")) {
            return true;
        }

        return false;
    }
}
