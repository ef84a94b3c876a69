/*
 * Checks the daily update cycle under Robolectric: the alarm the application sets fires, today's
 * verse is fetched and recorded, a notification is posted, and the next day's alarm is scheduled.
 * The same is checked for the older service path, which posts under a different notification id. A
 * third test checks that the boot broadcast only reschedules. Each test saves an update time of
 * 23:58 first, so the new trigger can be compared by hour and minute.
 */
package bellanix.dailybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.work.impl.WorkManagerImpl;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import bellanix.dailybible.handler.DailyVerseHandler;
import bellanix.dailybible.room.AppDatabase;

@RunWith(AppTestRunner.class)
public class DailyUpdateTest {
    private final DailyBibleApplication app = (DailyBibleApplication) RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application's alarm manager; peekNextScheduledAlarm and fireAlarm let the
     * tests read and run scheduled alarms without waiting for real time.
     */
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // singletons that an earlier test's application left behind
        Singletons.clearData();
        // The field names passed here are WorkManagerImpl's static default and delegated
        // instances, so this test's application is not handed an earlier one.
        Singletons.clear(WorkManagerImpl.class, "sDefaultInstance", "sDelegatedInstance");
        // Exact alarms are reported as allowed for every test.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        prefs = app.getSharedPreferences("dailybible", Context.MODE_PRIVATE);
        // 23:58 is the time the next alarm is checked against below; commit writes synchronously,
        // so the app reads it at once.
        prefs.edit().putInt("update_hour", 23).putInt("update_min", 58).commit();
    }

    @Test
    public void theUpdateAlarmFetchesTodaysVerseNotifiesAndSetsTheNextAlarm() throws Exception {
        app.setUpdateAlarm();
        // Fires the alarm that setUpdateAlarm just scheduled, so the update runs the way the alarm
        // would start it.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The update counts as done once today's date is stored under lastupdate; the wait idles
        // the main looper for up to 30 seconds while background work runs.
        assertTrue(Loop.until(() -> Util.getDate().equals(prefs.getString("lastupdate", "")), 30000));

        Notification n = shadowOf(nm).getNotification(1001);
        assertEquals("Today's Bible Verse", n.extras.getString(Notification.EXTRA_TITLE));
        // The text must end with the suffix and also be longer than it, so the verse part in front
        // is not empty.
        assertTrue(n.extras.getString(Notification.EXTRA_TEXT).endsWith(" Click to read more"));
        assertTrue(n.extras.getString(Notification.EXTRA_TEXT).length() > " Click to read more".length());
        assertEquals(DailyBibleSplashActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // With 23:58 saved, the next alarm must fall tomorrow: tomorrow's day of year, hour 23 and
        // minute 58.
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarms.peekNextScheduledAlarm().getTriggerAtMs());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), next.get(Calendar.DAY_OF_YEAR));
        assertEquals(23, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(58, next.get(Calendar.MINUTE));
    }

    @Test
    public void theOlderServiceUpdatesNotifiesAndSetsItsAlarm() throws Exception {
        app.setUpdateAlarm();
        DailyBibleService service = Robolectric.buildService(DailyBibleService.class).create().get();
        // onHandleWork is called directly on the created service with an empty intent, rather than
        // through the alarm.
        service.onHandleWork(new Intent());
        assertTrue(Loop.until(() -> Util.getDate().equals(prefs.getString("lastupdate", "")), 30000));
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(654321);
        assertEquals("Today's Bible Verse", n.extras.getString(Notification.EXTRA_TITLE));
        // The next alarm's PendingIntent must target the update receiver.
        assertEquals(DailyBibleUpdateReceiver.class.getName(),
                shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        Calendar next = Calendar.getInstance(), tomorrow = Calendar.getInstance();
        next.setTimeInMillis(alarms.peekNextScheduledAlarm().getTriggerAtMs());
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), next.get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void bootSetsTheUpdateAlarmAgain() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling lets the queued broadcast reach its receivers before the alarm is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(DailyBibleUpdateReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The trigger must equal the time the app saved under dailybible.nextupdate and lie in the
        // future, so the default of 0 cannot pass both checks.
        assertEquals(prefs.getLong("dailybible.nextupdate", 0), alarm.getTriggerAtMs());
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
    }
}
