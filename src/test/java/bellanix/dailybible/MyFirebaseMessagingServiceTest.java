/*
 * Feeds the messaging service notification messages and checks where a tap on the posted
 * notification leads, as chosen by the message's data keys. A url key opens the web content
 * screen. Book, chapter and verse keys open the verse screen. Anything else opens the splash
 * launcher. In each case the data is passed along as string extras. tapOf builds each message,
 * delivers it, reads back the notification and returns the intent saved in its content
 * PendingIntent.
 */
package bellanix.dailybible;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    /**
     * Built through Robolectric so onMessageReceived runs inside a service that has a real context
     * and lifecycle.
     */
    private final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

    private Intent tapOf(String... data) {
        Bundle b = new Bundle();
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", "Daily Bible");
        b.putString("gcm.n.body", "A message");
        // The varargs are read as key, value pairs, so data must hold an even count of strings; an
        // odd count would index past the end.
        for (int i = 0; i < data.length; i += 2) b.putString(data[i], data[i + 1]);
        service.onMessageReceived(new RemoteMessage(b));
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Reads the notification posted with id 0; the body check just below confirms it carries
        // the text of the message just delivered.
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("A message", n.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent is what the PendingIntent would start on tap, so its component and
        // extras show the destination.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void pushMessagesOpenTheWebPageTheVerseOrTheLauncher() {
        Intent web = tapOf("url", "https://www.scripture-app.example/help.htm");
        assertEquals(WebContentActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.scripture-app.example/help.htm", web.getStringExtra("url"));

        // With no url key, the verse keys route to the verse screen, and the extras stay strings,
        // for example verse "16".
        Intent verse = tapOf("book", "John", "chapter", "3", "verse", "16", "translation", "kjv");
        assertEquals(VerseNotificationActivity.class.getName(), verse.getComponent().getClassName());
        assertEquals("John", verse.getStringExtra("book"));
        assertEquals("16", verse.getStringExtra("verse"));

        // A key the service does not route on falls through to the splash screen, which still
        // receives it as an extra.
        Intent other = tapOf("campaign", "advent");
        assertEquals(DailyBibleSplashActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("advent", other.getStringExtra("campaign"));
    }
}
