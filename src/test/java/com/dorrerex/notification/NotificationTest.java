/*
 * Tests the Notification builder against Robolectric's NotificationManager. A posted notification
 * keeps its title under the chosen id, its delete intent targets NotificationDismissedReceiver,
 * and firing that intent logs a Local_Notification_Dismiss analytics event. A second test posts
 * two notifications with different ids and checks that each content intent still carries its own
 * verse extra, so one does not overwrite the other.
 */
package com.dorrerex.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import bellanix.dailybible.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppTestRunner.class)
public class NotificationTest {

    @Test
    public void postsANotificationWhoseDismissIsTracked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new Notification(app, new Intent(app, Activity.class))
                .setSmallIcon(com.dorrerex.billing_android_sdk.R.drawable.ic_stat_not_billing)
                .setContentTitle("Psalm 23:1")
                .setContentText("The LORD is my shepherd; I shall not want.")
                .setNotificationId(7)
                .sendNotification();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks the notification up by the id given to setNotificationId, here 7.
        android.app.Notification posted = shadowOf(manager).getNotification(7);
        assertEquals("Psalm 23:1", shadowOf(posted).getContentTitle().toString());

        // getSavedIntent exposes the intent wrapped by the PendingIntent; its component shows
        // which receiver a dismissal reaches.
        Intent dismissed = shadowOf(posted.deleteIntent).getSavedIntent();
        assertEquals(NotificationDismissedReceiver.class.getName(), dismissed.getComponent().getClassName());
        posted.deleteIntent.send();
        // Sending the PendingIntent queues the broadcast; running the main looper delivers it to
        // the receiver before the log check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(l -> l.msg.contains("Local_Notification_Dismiss")));
    }

    @Test
    public void eachNotificationOpensItsOwnExtras() {
        Application app = RuntimeEnvironment.getApplication();
        for (String verse : new String[]{"Psalm 23:1", "John 3:16"}) {
            new Notification(app, new Intent(app, Activity.class).putExtra("verse", verse))
                    .setSmallIcon(com.dorrerex.billing_android_sdk.R.drawable.ic_stat_not_billing)
                    .setContentTitle(verse)
                    .setNotificationId(verse.startsWith("Psalm") ? 7 : 8)
                    .sendNotification();
        }

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Psalm 23:1", shadowOf(shadowOf(manager).getNotification(7).contentIntent).getSavedIntent().getStringExtra("verse"));
        assertEquals("John 3:16", shadowOf(shadowOf(manager).getNotification(8).contentIntent).getSavedIntent().getStringExtra("verse"));
    }
}
