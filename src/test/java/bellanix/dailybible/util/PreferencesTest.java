/*
 * Robolectric test that a string and an integer written through Preferences under a key read back
 * unchanged from the application context.
 */
package bellanix.dailybible.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Replaces the manifest's application class with a plain Application, so no app start-up code runs
 * before the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PreferencesTest {
    @Test
    public void savesAndReadsBack() {
        Context ctx = RuntimeEnvironment.getApplication();
        Preferences.saveString(ctx, "dailybible.version", "kjv");
        Preferences.saveInteger(ctx, "dailybible.hour", 7);
        assertEquals("kjv", Preferences.getString(ctx, "dailybible.version"));
        assertEquals(7, Preferences.getInteger(ctx, "dailybible.hour"));
    }
}
