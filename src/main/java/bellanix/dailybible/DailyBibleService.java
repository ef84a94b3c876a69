/*
 * Runs the daily background job that advances the reading plan, refreshes content, fetches the
 * day's verse and then arranges the next wake-up alarm. onHandleWork first does once-per-day
 * bookkeeping keyed by "last_refresh", then calls updateLinks and handleVerseUpdate, and finally
 * endService, which releases the static wake lock and stops the service. handleVerseUpdate either
 * requests today's verse through DailyVerseHandler, whose listener schedules tomorrow or a retry
 * in one hour, or schedules tomorrow directly. All state is kept in the "dailybible" shared
 * preferences, where the next alarm time lives under "dailybible.nextupdate".
 */
package bellanix.dailybible;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.google.gson.Gson;

import java.util.Calendar;

import bellanix.dailybible.backup.Backup;
import bellanix.dailybible.handler.DailyVerseHandler;
import bellanix.dailybible.model.DailyVerse;

public class DailyBibleService extends JobIntentService {
    AlarmManager alarmManager;
    PendingIntent pendingIntent;
    NotificationManager mNotificationManager;
    String date;
    private static final int JOB_ID = 1;
    private static final String TAG = "DB-SER";
    private Context mContext;
    private boolean planUpdated;
    private boolean verseUpdated;
    /**
     * Set by the verse listener just before notifyUser() reads it, so the notification text
     * carries the current verse title.
     */
    private String todaysWord = "";
    DailyPageFetcher pageFetcher = new DailyPageFetcher();
    /**
     * Millisecond durations held as int; the largest sum built from them, 23 + 23 hours plus 59
     * minutes (169140000), still fits in an int.
     */
    private int ONEDAY = (1000*60*60*24);//86400000;
    private int ONEHOUR = (1000*60*60);//3600000;
    private int ONEMIN = (1000*60);//60000

    /**
     * Every caller goes through the fixed JOB_ID 1, so all enqueued intents share one job queue.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, DailyBibleService.class, JOB_ID, work);
    }

    /**
     * Asks DailyVerseHandler for the verse dated endP; the result arrives through the listener,
     * which calls setNextUpdateTime in both of its branches.
     */
    private void updateTodaysVerse(final String endP){
        try {
            SharedPreferences prefs = getSharedPreferences("dailybible", Context.MODE_PRIVATE);
            int newDbVersion = prefs.getInt(Util.CURRENT_DAILY_VERSE_VERSION_KEY, 0);
            DailyVerseHandler.iDailyVerse iDailyVerse = new DailyVerseHandler.iDailyVerse() {
                @Override
                public void onGetDailyVerse(DailyVerse dailyVerse) {
                    Gson gson = new Gson();
                    String json = gson.toJson(dailyVerse);
                    long updateTime = 0;
                    Calendar c = Calendar.getInstance();
                    long time = c.getTimeInMillis();
                    SharedPreferences prefs = getSharedPreferences("dailybible", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // Success needs a non-null verse with at least one entry; only then is
                    // "lastupdate" set to endP, which stops handleVerseUpdate from fetching again
                    // the same day.
                    if (dailyVerse!=null && dailyVerse.mVerses.size()>0) {
                        todaysWord = dailyVerse.mTitle;
                        editor.putString("dailybible.today", "");
                        editor.putString("lastupdate", endP);
                        boolean aoff = prefs.getBoolean("aoff", false);
                        if (!aoff) {
                            notifyUser();
                        }
                        // Tomorrow's slot: at 14:20 with update time 6:00 the delay is (23-14)+6 =
                        // 15 hours, so the alarm fires at 05:20 the next day.
                        int delay = (23 - c.get(Calendar.HOUR_OF_DAY)) * ONEHOUR + prefs.getInt("update_hour", Util.UPDATE_HOUR) * ONEHOUR + prefs.getInt("update_min", Util.UPDATE_MIN) * ONEMIN;
                        updateTime = time + delay;
                        editor.commit();
                        Backup.requestBackup(mContext);
                    } else {
                        // Empty or missing result: try again in one hour, leaving "lastupdate"
                        // unchanged so the next run fetches again.
                        updateTime = time + ONEHOUR;
                    }
                    setNextUpdateTime(updateTime);

                }
            };

            DailyVerseHandler dailyVerseHandler = DailyVerseHandler.get(mContext).setListener(iDailyVerse);
            // The stored daily verse version, defaulting to 0, is passed along with the date.
            dailyVerseHandler.getDailyVerse(endP, newDbVersion);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void updateLinks() {
        SharedPreferences prefs = getSharedPreferences("dailybible", Context.MODE_PRIVATE);
        try {
            refresh(prefs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the stored "plantype" index to one of nine plan ids and returns true only when a page
     * for endP came back. An index outside 0-8 or any exception thrown by the fetch is caught and
     * yields false.
     */
    private boolean updateTodaysPlan(String endP) {
        boolean updated = false;
        try {
            String[] types = new String[]{"esv-study-bible","every-day-in-the-word","one-year-tract","through-the-bible","bcp","chronological","lsb","outreach","outreach-nt"};
            SharedPreferences prefs = getSharedPreferences("dailybible", Context.MODE_PRIVATE);
            int planType = prefs.getInt("plantype", 0);
            String planId = types[planType];

            String planPage = DailyBibleFetcher.getTodaysPlan(planId, endP);
            if (planPage!=null){
                updated = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return updated;
    }

    /**
     * Verse notification with a fixed title and the verse title as text. Both overloads open
     * DailyBibleSplashActivity and pass notification id 654321.
     */
    void notifyUser(){
        String message = (todaysWord+" Click to read more");
        Intent intent = new Intent(this, DailyBibleSplashActivity.class);
        com.dorrerex.notification.Notification notification = new com.dorrerex.notification.Notification(this, intent);
        notification
                .setChannelId(getString(R.string.notification_channel_id_1))
                .setChannelName(getString(R.string.notification_channel_name_1))
                .setChannelDescription(getString(R.string.notification_channel_desc_1))
                .setImportance(NotificationManager.IMPORTANCE_HIGH)
                .setSmallIcon(R.drawable.ic_stat)
                .setLargeIcon(R.drawable.icon)
                .setContentTitle("Today's Bible Verse")
                .setContentText(message)
                .setAutoCancel(true)
                .setNotificationId(654321)
                .sendNotification();

    }
    /**
     * Used for refresh errors: the given message becomes the title, with a fixed text line.
     */
    void notifyUser(String message){
        Intent intent = new Intent(this, DailyBibleSplashActivity.class);
        com.dorrerex.notification.Notification notification = new com.dorrerex.notification.Notification(this, intent);
        notification.setChannelId(getString(R.string.notification_channel_id_1))
                .setChannelName(getString(R.string.notification_channel_name_1))
                .setChannelDescription(getString(R.string.notification_channel_desc_1))
                .setImportance(NotificationManager.IMPORTANCE_HIGH)
                .setSmallIcon(R.drawable.ic_stat)
                .setLargeIcon(R.drawable.icon)
                .setContentTitle(message)
                .setContentText("Click to read more")
                .setNotificationId(654321)
                .setAutoCancel(true)
                .sendNotification();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Log.v(TAG, TAG + "Starting ");
        mContext = getApplicationContext();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        SharedPreferences prefs = getSharedPreferences("dailybible", Context.MODE_PRIVATE);


        try {
            String last_refresh = prefs.getString("last_refresh", "");
            String today = Util.getDate();
            // Runs at most once per calendar day, as tracked by "last_refresh". It advances
            // "plandate" by one day, starting from Util.getStartPlanDate() when unset, and
            // increments "used", which defaults to 1, so the first increment stores 2.
            if (!today.equals(last_refresh)) {
                long startPlanMillis = prefs.getLong("plandate", Util.getStartPlanDate().getTimeInMillis());
                Calendar planDate = Calendar.getInstance();
                planDate.setTimeInMillis(startPlanMillis);
                planDate.add(Calendar.DAY_OF_YEAR, 1);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("plandate", planDate.getTimeInMillis());
                editor.commit();

                int used = prefs.getInt("used", 1);
                used++;
                editor.putString("last_refresh", today);
                editor.putInt("used", used);
                editor.commit();
                Backup.requestBackup(this);
            }
            // These two steps run on every invocation, not only on the first one of the day.
            updateLinks();
            handleVerseUpdate(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached after any caught exception as well, so the wake lock is released and the service
        // stopped on each run.
        endService();

    }

    private void refresh(SharedPreferences prefs) {

        try {
            // Util.refresh returns an error text or null; only a non-null value is shown to the
            // user.
            String error = Util.refresh(prefs, this);
            if (error!=null){
                notifyUser(error);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void endService() {
        try {
            // The lock is not reference-counted, so one release drops it however often it was
            // acquired; clearing lockStatic makes getLock build a fresh lock next time.
            getLock(this).release();
            lockStatic = null;
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        try{
            stopSelf();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    protected void handleVerseUpdate(final Intent intent) {
        long updateTime = 0;
        Calendar c = Calendar.getInstance();
        final long time = c.getTimeInMillis();
        SharedPreferences prefs = getSharedPreferences("dailybible", Context.MODE_PRIVATE);
        long nextUpdate = prefs.getLong("dailybible.nextupdate", 0);
        final SharedPreferences.Editor editor = prefs.edit();
        String endP = prefs.getString("lastupdate", "");
        // With an alarm recorded and today's verse still missing, the stored time is kept and a
        // fetch is started. The listener also calls setNextUpdateTime, so whichever of the two
        // calls runs later sets the alarm. In every other case tomorrow is scheduled with the
        // listener's formula.
        if (nextUpdate != 0) {
            if (!Util.getDate().equals(endP)) {
                updateTime = nextUpdate;
                date = (Util.getDate());
                try{
                    updateTodaysVerse(date);
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else {

                int delay = (23 - c.get(Calendar.HOUR_OF_DAY)) * ONEHOUR + prefs.getInt("update_hour", Util.UPDATE_HOUR)*ONEHOUR;
                updateTime = time + (delay + ((prefs.getInt("update_min", Util.UPDATE_MIN))*ONEMIN));
            }
        } else {
            int delay = (23 - c.get(Calendar.HOUR_OF_DAY)) * ONEHOUR + prefs.getInt("update_hour", Util.UPDATE_HOUR)*ONEHOUR;
            updateTime = time + (delay + ((prefs.getInt("update_min", Util.UPDATE_MIN))*ONEMIN));
        }
        setNextUpdateTime(updateTime);
        Backup.requestBackup(this);

    }

    /**
     * Every call targets the same PendingIntent (request code 0, DailyBibleUpdateReceiver), so
     * each call replaces any pending alarm. The time is stored for handleVerseUpdate to read on
     * later runs.
     */
    private void setNextUpdateTime(long updateTime) {
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(this, DailyBibleUpdateReceiver.class);
        pendingIntent = null;
        // From API 23 the PendingIntent is made immutable; older versions use FLAG_UPDATE_CURRENT.
        if (android.os.Build.VERSION.SDK_INT>=23) {
            pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }else{
            pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        alarmManager.set(AlarmManager.RTC_WAKEUP, updateTime, pendingIntent);
        SharedPreferences.Editor editor = getSharedPreferences("dailybible", Context.MODE_PRIVATE).edit();
        editor.putLong("dailybible.nextupdate", updateTime);
        editor.commit();
        Backup.requestBackup(this);
    }
    public static final String LOCK_NAME_STATIC = "bellanix.dailybible.DailyBibleService";
    private static PowerManager.WakeLock lockStatic = null;


    /**
     * Acquires the static wake lock.
     *
     * @param context The context used to obtain the power service.
     */
    public static void acquireStaticLock(Context context)
    {
        getLock(context).acquire();
    }

    /**
     * Lazily creates the single partial wake lock shared by acquireStaticLock and endService;
     * synchronized so concurrent callers cannot create two locks.
     */
    synchronized private static PowerManager.WakeLock getLock(Context context)
    {
        if (lockStatic == null)
        {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            lockStatic = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME_STATIC);
            lockStatic.setReferenceCounted(false);
        }

        return lockStatic;
    }

}
