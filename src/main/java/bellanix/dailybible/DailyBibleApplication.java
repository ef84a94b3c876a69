/*
 * Application subclass whose onCreate runs once per process start. It records whether this is the
 * first launch ever, sets up billing, ads and analytics, creates the default notification channel,
 * and schedules the next daily update. The update alarm sends a broadcast to
 * DailyBibleUpdateReceiver at a time read from the "dailybible" preferences. It also keeps a
 * synchronized list of activities, filled by onActivityStarted and emptied by onActivityStopped,
 * and supplies the WorkManager configuration.
 */
package bellanix.dailybible;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;
import androidx.work.Configuration;

import com.google.android.gms.ads.MobileAds;
import com.dorrerex.ads.BackgroundInterstitial;
import com.dorrerex.ads.Interstitial;
import com.dorrerex.ads.SalemAdUtils;
import com.dorrerex.allpassnewsletter.NewsletterUtils;
import com.dorrerex.analytics.FirebaseSalemAnalytics;
import com.dorrerex.billing_android_sdk.SalemBillingClient6;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import bellanix.dailybible.util.Preferences;

public class DailyBibleApplication extends MultiDexApplication implements Configuration.Provider {

    private static final String WAS_INITIALIZED = "was_initialized";
    private static final String NEWSLETTERS_SUBSCRIPTION_STATUS = "newsletters_subscription_status_pref";
    /**
     * Activities between start and stop, guarded by this object's monitor through the three
     * synchronized methods below. An activity started twice without a stop is listed twice,
     * because remove drops only one occurrence.
     */
    private List<Activity> activities = new ArrayList<>();

    public SalemBillingClient6 salemBillingClient = null;
    private boolean wasInitialized = false;
    /**
     * Replaced in onCreate before anything here reads it. It is true only in the process that
     * first writes the initialized flag.
     */
    public boolean isFirstLaunch = true;

    /** WorkManager starts on its first use with this configuration (the manifest declares no start-up initializer). */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setDefaultProcessName(getPackageName()).build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must run before the interstitial setup below, which is skipped on the first launch.
        // isFirstLaunch() also saves the flag as it reads it, so it must be called only this once.
        isFirstLaunch = isFirstLaunch();
        salemBillingClient = SalemBillingClient6.getInstance(this);
        // Ad Manager Logic
        MobileAds.initialize(this);
        MobileAds.setAppVolume(0.2f);
        MobileAds.setAppMuted(true);
        FirebaseSalemAnalytics loggableSalemAnalytics = FirebaseSalemAnalytics.getInstance(getApplicationContext());
        if(loggableSalemAnalytics != null)
        {
            loggableSalemAnalytics.logEvent("app_launch", Util.getBundle());
        }
        createNotificationChannels();

        // Setup an alarm to update daily bible contents
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {

            setUpdateAlarm();
        } else {

            // From Android 12, exact alarms depend on canScheduleExactAlarms(). When it returns
            // false, no update alarm is set during this start.
            AlarmManager mgr = (AlarmManager)getSystemService(ALARM_SERVICE);
            if (mgr.canScheduleExactAlarms()) {

                Log.d("SCHEDULE", "can schedule");
                setUpdateAlarm();
            } else {

                Log.d("SCHEDULE", "can't schedule");
            }
        }
        boolean isPremiumAccount = Preferences.getBoolean(this, "daily_bible_is_premium_account1");
        // The background interstitial is configured only for returning users who are not premium.
        if(!isFirstLaunch && !isPremiumAccount )
        {
            BackgroundInterstitial backgroundInterstitial = BackgroundInterstitial.getInstance(this);
            backgroundInterstitial.setAdUnitId(getString(R.string.interstitial_main_unit_id));
            backgroundInterstitial.setBackgroundCallback(() ->
            {
                Interstitial.resetActivityCount(this);
            });
        }


        SalemAdUtils utils = new SalemAdUtils();
        utils.adInitialize(this);
        // This runs on every start, whichever branch was taken above, and after the ad SDK has
        // been initialized.
        Interstitial.resetActivityCount(this);
        NewsletterUtils newsletterUtils = new NewsletterUtils(this);
        newsletterUtils.setAppLaunch();

        // One-time carry-over: until the newsletter helper reports the migration as done, the
        // subscription status stored under the app's own preference key is copied into it.
        if(!newsletterUtils.didMigrateSubscription())
        {
            newsletterUtils.setSubscriptionStatus(Preferences.getBoolean(this, NEWSLETTERS_SUBSCRIPTION_STATUS));
        }
    }

    /**
     * Returns true only on the call that finds the flag unset, and saves the flag in the same
     * step. A second call in the same process therefore returns false, which is why onCreate keeps
     * the first result in isFirstLaunch.
     */
    private boolean isFirstLaunch() {
        boolean alreadyInitialized = Preferences.getBoolean(this, WAS_INITIALIZED);
        if(!alreadyInitialized) {
            Preferences.saveBoolean(this, WAS_INITIALIZED, true);
        }
        return !alreadyInitialized;
    }

    public synchronized void onActivityStarted(Activity activity) {

        activities.add(activity);
    }

    public synchronized void onActivityStopped(Activity activity) {

        activities.remove(activity);
    }

    /**
     * Returns true while at least one tracked activity is between start and stop, and false when
     * the list is empty.
     */
    public synchronized boolean hasAnyBackgroundActivities() {

        return !activities.isEmpty();
    }

    @Override
    protected void attachBaseContext(Context base) {

        super.attachBaseContext(base);
        // Loads the secondary dex files before other app code runs. This is needed on API levels
        // without native multidex support.
        MultiDex.install(this);
    }

    private void createNotificationChannels() {

        // Notification channels are only available in OREO and higher.
        // So, add a check on SDK version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Create the NotificationChannel with all the parameters.
            String notificationChannelId = getString(R.string.notification_channel_default_id);
            String notificationChannelName = getString(R.string.notification_channel_default_name);
            String notificationChannelDescription = getString(R.string.notification_channel_default_desc);
            // High importance lets notifications on this channel make sound and show as heads-up.
            // Once a channel is created its behaviour settings are fixed, so changing these values
            // later needs a new channel ID.
            int notificationChannelImportance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationDefaultChannel = new NotificationChannel(notificationChannelId,
                    notificationChannelName, notificationChannelImportance);
            notificationDefaultChannel.setDescription(notificationChannelDescription);
            notificationDefaultChannel.enableLights(true);
            notificationDefaultChannel.setLightColor(Color.BLUE);
            notificationDefaultChannel.enableVibration(true);
            // Android reads this as alternating durations in milliseconds, starting with a wait:
            // wait 100, vibrate 200, wait 300, and so on.
            notificationDefaultChannel.setVibrationPattern(new long[] { 100, 200, 300, 400, 500, 400, 300, 200, 400});

            // Get the NotificationManager.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Creating a channel whose ID already exists only updates its name and description;
            // the other settings stay as first created.
            notificationManager.createNotificationChannel(notificationDefaultChannel);

        }
    }
    /**
     * Schedules one exact wake-up at the stored update time (default 06:30). If the time has
     * already passed today, or today's update has been recorded in "lastupdate", it is moved to
     * tomorrow.
     */
    public void setUpdateAlarm() {

        SharedPreferences mPrefs = getSharedPreferences("dailybible", MODE_PRIVATE);
        SharedPreferences.Editor mEdit = mPrefs.edit();

        int hour = mPrefs.getInt("update_hour", Util.UPDATE_HOUR);
        int minute = mPrefs.getInt("update_min", Util.UPDATE_MIN);

        // Set the configured hour and minute, with seconds and milliseconds at 0.
        Calendar cal = Calendar.getInstance();
        // cal keeps today's date and takes the stored hour and minute, with zero seconds and
        // milliseconds.
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.HOUR_OF_DAY, hour);

        // Compared by string equality with Util.getDate(), so "lastupdate" must be written in the
        // same format for the same-day check to match.
        String lastUpdate = mPrefs.getString("lastupdate", "");
        String today = Util.getDate();
        Log.d("SCHEDULE", "last update: " + lastUpdate);

        // If cal is before this instant, or today's update is done, we add one day.
        if (cal.getTimeInMillis() < System.currentTimeMillis() || today.equals(lastUpdate)) {

            // Passed or done today already, schedule tomorrow's update.
            cal.add(Calendar.DATE, 1);
        }

        // Save the time of the next update.
        long time = cal.getTimeInMillis();
        Log.d("ON_SET_ALARM", "next update ->" + String.valueOf(time));
        Log.d("SCHEDULE", "next update ->" + String.valueOf(time));
        // Stores the chosen instant in epoch milliseconds. For example, with the stored time 06:30
        // and the clock at 08:15, cal is already past, so this holds tomorrow at 06:30.
        mEdit.putLong("dailybible.nextupdate", time);
        mEdit.apply();

        AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Request code 0, the same receiver intent and FLAG_UPDATE_CURRENT give an equal
        // PendingIntent on each call. Setting it again therefore replaces the earlier alarm
        // instead of adding another. FLAG_IMMUTABLE is required when targeting Android 12 or
        // later.
        PendingIntent pintent = PendingIntent.getBroadcast(this, 0,
                new Intent(this, DailyBibleUpdateReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // setExactAndAllowWhileIdle fires even in Doze, but only once, so another call is
            // needed for the following day.
            mgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pintent);
        } else {

            // The next-update time has already been saved above, even when this check fails and no
            // alarm is set.
            if (mgr.canScheduleExactAlarms()) {

                mgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pintent);
            }
        }
    }
}
