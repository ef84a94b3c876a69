/*
 * Launches the splash screen with an intent shaped like a notification tap, and checks that it
 * starts the main activity with the same "url" extra and data URI, then finishes.
 */
package bellanix.dailybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class DailyBibleSplashActivityTest {
    @Test
    public void opensMainActivityWithTheNotificationsExtrasAndData() {
        Intent tap = new Intent().putExtra("url", "https://www.versefeed.example/today")
                .setData(Uri.parse("dailybible://db_sup_1/Thanks/Support"));
        DailyBibleSplashActivity splash = Robolectric.buildActivity(DailyBibleSplashActivity.class, tap).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The target is compared by its class name string.
        assertEquals("bellanix.dailybible.MainActivity", next.getComponent().getClassName());
        assertEquals("https://www.versefeed.example/today", next.getStringExtra("url"));
        // The data URI is passed along unchanged, so the main activity receives the same deep
        // link.
        assertEquals(tap.getData(), next.getData());
        assertTrue(splash.isFinishing());
    }
}
