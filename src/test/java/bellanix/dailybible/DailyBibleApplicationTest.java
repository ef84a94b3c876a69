/*
 * Checks the application object that AppTestRunner creates: its startup state, and how it
 * schedules the daily update alarm. The alarm test sets the update time, lets setUpdateAlarm
 * schedule an alarm, and reads the trigger time from the alarm shadow. It then records today as
 * already updated and expects the next trigger to fall one day later.
 */
package bellanix.dailybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import com.dorrerex.allpassnewsletter.NewsletterUtils;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import bellanix.dailybible.util.Preferences;

@RunWith(AppTestRunner.class)
public class DailyBibleApplicationTest {
    /**
     * The application already exists when the test runs, so the startup state asserted below comes
     * from its own creation.
     */
    private final DailyBibleApplication app = (DailyBibleApplication) RuntimeEnvironment.getApplication();

    @Test
    public void startsTheBillingClientChannelAndLaunchCount() {
        assertNotNull(app.salemBillingClient);
        assertTrue(app.isFirstLaunch);
        assertTrue(Preferences.getBoolean(app, "was_initialized"));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel(app.getString(R.string.notification_channel_default_id)));
    }

    @Test
    public void updateAlarmIsTodayAtTheUpdateTimeOrTomorrowOnceTodaysUpdateIsDone() {
        // Makes the shadow report that exact alarms may be scheduled.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        SharedPreferences prefs = app.getSharedPreferences("dailybible", 0);
        // 23:59 keeps today's slot ahead of the clock for almost any run time, so the first alarm
        // falls on the current day.
        prefs.edit().putInt("update_hour", 23).putInt("update_min", 59).commit();
        app.setUpdateAlarm();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        long today = alarms.peekNextScheduledAlarm().getTriggerAtMs();
        // The scheduled trigger time is also stored under "dailybible.nextupdate".
        assertEquals(today, prefs.getLong("dailybible.nextupdate", 0));
        assertEquals(DailyBibleUpdateReceiver.class.getName(),
                shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(today);
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), cal.get(Calendar.DAY_OF_YEAR));
        assertEquals(23, cal.get(Calendar.HOUR_OF_DAY));

        // Storing today's date as "lastupdate" makes setUpdateAlarm move the slot to tomorrow.
        prefs.edit().putString("lastupdate", Util.getDate()).commit();
        app.setUpdateAlarm();
        // The expected time is 24 hours later with a one-hour delta, which also accepts a day that
        // is 23 or 25 hours long.
        assertEquals(today + 24 * 3600 * 1000L, alarms.peekNextScheduledAlarm().getTriggerAtMs(), 3600 * 1000L);
    }
}
