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
        android.app.Notification posted = shadowOf(manager).getNotification(7);
        assertEquals("Psalm 23:1", shadowOf(posted).getContentTitle().toString());

        Intent dismissed = shadowOf(posted.deleteIntent).getSavedIntent();
        assertEquals(NotificationDismissedReceiver.class.getName(), dismissed.getComponent().getClassName());
        posted.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(l -> l.msg.contains("Local_Notification_Dismiss")));
    }
}
