/*
 * Background job that advances the reading plan once per calendar day, refreshes stored data,
 * fetches the daily verse and schedules the next alarm. doWork compares the stored "last_refresh"
 * date with today. On a new day it moves "plandate" forward one day, increments "used" and
 * requests a backup. On every run it then calls updateLinks, which may post a message
 * notification, and handleVerseUpdate. handleVerseUpdate asks DailyVerseHandler for today's verse
 * when an update time is stored and no verse has been recorded for today. The verse callback
 * records the date, sets the title shown by notifyUser and reschedules the alarm. All of this
 * state lives in the "dailybible" shared preferences.
 */
package bellanix.dailybible.worker;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;

import java.util.Calendar;

import bellanix.dailybible.DailyBibleApplication;
import bellanix.dailybible.DailyBibleSplashActivity;
import bellanix.dailybible.R;
import bellanix.dailybible.Util;
import bellanix.dailybible.backup.Backup;
import bellanix.dailybible.handler.DailyVerseHandler;
import bellanix.dailybible.model.DailyVerse;

public class DailyBibleWorker extends Worker {

	private static final String TAG = "UPDATE_WORKER";
	private final Context mContext;
	String date;
	NotificationManager mNotificationManager;
	/**
	 * Set by the verse callback just before notifyUser reads it. It stays empty until a verse with
	 * entries arrives.
	 */
	private String todaysWord = "";
	AlarmManager alarmManager;
	PendingIntent pendingIntent;

	public DailyBibleWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
		mContext = context;
	}

	// If an unexpected error occurs, or there's an issue that retrying will not solve,
	// a Worker must signal failure by returning Result.failure().
	@NonNull
	@Override
	public Result doWork() {
		Log.v(TAG, TAG + "Starting worker ");

		// Assigned only here, so both notifyUser overloads depend on doWork having run first.
		mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		SharedPreferences pref = mContext.getSharedPreferences("dailybible", Context.MODE_PRIVATE);

		try {
			String lastUsedDate = pref.getString("last_refresh", "");
			String currentDate = Util.getDate();
			// On the first run "last_refresh" is empty, so that run also counts as a new day.
			if (!lastUsedDate.equals(currentDate) || lastUsedDate.isEmpty()) {
				// When no plan date is stored, the plan start date is the base. The first new day
				// therefore stores the start date plus one day.
				long time = pref.getLong("plandate", Util.getStartPlanDate().getTimeInMillis());

				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(time);
				// Adding to DAY_OF_YEAR rolls into the next year: December 31 becomes January 1 of
				// the following year.
				cal.add(Calendar.DAY_OF_YEAR, 1);

				SharedPreferences.Editor editor = pref.edit();
				editor.putLong("plandate", cal.getTimeInMillis());
				editor.commit();

				// Defaults to 1, so the first new day stores 2.
				int used = pref.getInt("used", 1) + 1;

				editor.putString("last_refresh", currentDate);
				editor.putInt("used", used);
				editor.commit();
				Backup.requestBackup(mContext);
			}

			// Both calls run on every execution, not only on a new day. updateLinks catches its
			// own exceptions. An exception thrown by handleVerseUpdate outside its inner try
			// reaches the catch below and turns into failure.
			updateLinks();
			handleVerseUpdate();

		}  catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, TAG + "Something went wrong");
			// A failure result ends this run without a retry by WorkManager.
			return Result.failure();
		}

		// Indicate whether the work finished successfully with the Result
		return Result.success();
	}

	protected void handleVerseUpdate() {
		SharedPreferences pref = mContext.getSharedPreferences("dailybible", Context.MODE_PRIVATE);
		// 0 means no update time is stored. The verse fetch is then skipped, but the alarm is
		// still rescheduled below.
		long dueTime = pref.getLong("dailybible.nextupdate", 0);
		SharedPreferences.Editor editor = pref.edit();
		String lastUpdateDate = pref.getString("lastupdate", "");
		String currentDate = Util.getDate();

		if (dueTime != 0) {
			// "lastupdate" is written only by the callback after a verse with entries arrives, so
			// an empty or failed fetch lets the next run try again.
			if (!currentDate.equals(lastUpdateDate)) {
				date = Util.getDate();
				try {
					updateTodaysVerse(date);
				} catch (Exception ex) {
					Log.v(TAG, TAG + "error on  updateTodaysVerse()");
					ex.printStackTrace();
				}
			}
		}

		// Runs whether or not a fetch happened. The verse callback also calls it, so a successful
		// fetch schedules the alarm twice.
		setNextUpdateTime();
		Backup.requestBackup(mContext);
	}

	private void updateTodaysVerse(final String updateDate) {
		try {
			SharedPreferences pref = mContext.getSharedPreferences("dailybible", Context.MODE_PRIVATE);
			int versionID = pref.getInt(Util.CURRENT_DAILY_VERSE_VERSION_KEY, 0);
			// The handler reports back through this listener with the verse for updateDate in the
			// stored version, which defaults to 0.
			DailyVerseHandler.get(mContext).setListener(new DailyVerseHandler.iDailyVerse() {
				@Override
				public void onGetDailyVerse(DailyVerse verse) {
					String strVerse = new Gson().toJson(verse);
					long time = Calendar.getInstance().getTimeInMillis();
					SharedPreferences pref = mContext.getSharedPreferences("dailybible", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					// A verse with no entries stores nothing and shows no notification. It only
					// reschedules.
					if (verse!=null && verse.mVerses.size() > 0) {
						todaysWord = verse.mTitle;

						editor.putString("dailybible.today", "");
						editor.putString("lastupdate", updateDate);

						// A stored "aoff" of true turns off the daily-verse notification. The date
						// is still recorded.
						if (!pref.getBoolean("aoff", false)) {
							notifyUser();
						}

						// Commits the cleared "dailybible.today" and the new "lastupdate"
						// together.
						editor.commit();
						Backup.requestBackup(mContext);
					}

					setNextUpdateTime();
				}
			}).getDailyVerse(updateDate, versionID);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateLinks() {
		SharedPreferences pref = mContext.getSharedPreferences("dailybible", Context.MODE_PRIVATE);

		try {
			refresh(pref);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void notifyUser() {
		// For a title "T" the body reads "T Click to read more".
		String message = todaysWord + " Click to read more";
		Intent notificationIntent = new Intent(mContext, DailyBibleSplashActivity.class);
		// Tapping the notification opens the splash screen in a fresh task that replaces any
		// existing one.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pendingIntent;
		int iconId = R.drawable.ic_stat;
		// FLAG_IMMUTABLE is required for pending intents on Android 12 and later.
		// FLAG_UPDATE_CURRENT reuses any matching pending intent and updates it.
		int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		int notificationID = 1001;

		// Request code 1001 is shared with the other overload, so both notifications resolve to
		// the same PendingIntent.
		pendingIntent = PendingIntent.getActivity(mContext, notificationID, notificationIntent, flag);

		String channel = getApplicationContext().getString(R.string.notification_channel_default_id);
		Bitmap bigicon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, channel)
				.setSmallIcon(iconId)
				.setLargeIcon(bigicon)
				.setContentTitle("Today's Bible Verse")
				.setContentText(message)
				.setAutoCancel(true)
				.setContentIntent(pendingIntent)
				.setPriority(NotificationCompat.PRIORITY_HIGH);

		// ID 1001 makes each new daily-verse notification replace the previous one instead of
		// stacking.
		mNotificationManager.notify(1001, notificationBuilder.build());
	}

	/**
	 * Variant for refresh messages: the caller's text is the title and the body is fixed.
	 */
	void notifyUser(String msg) {
		Intent notificationIntent = new Intent(mContext, DailyBibleSplashActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pendingIntent;
		int iconId = R.drawable.ic_stat;
		int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		int notificationID = 1001;

		pendingIntent = PendingIntent.getActivity(mContext, notificationID, notificationIntent, flag);

		String channel = getApplicationContext().getString(R.string.notification_channel_default_id);
		Bitmap bigicon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, channel)
				.setSmallIcon(iconId)
				.setLargeIcon(bigicon)
				.setContentTitle(msg)
				.setContentText("Click to read more")
				.setAutoCancel(true)
				.setContentIntent(pendingIntent)
				.setPriority(NotificationCompat.PRIORITY_HIGH);

		// ID 1002 keeps refresh messages separate from the daily-verse notification, so the two
		// can be shown together.
		mNotificationManager.notify(1002, notificationBuilder.build());
	}

	// Refresh the stored data and notify the user when a message is returned
	private void refresh(SharedPreferences pref) {
		try {
			String msg = Util.refresh(pref, mContext);
			// Util.refresh returns null when there is nothing to announce.
			if (msg!=null) {
				notifyUser(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setNextUpdateTime() {
		// From Android 12, exact alarms need the user's permission. Without it no next alarm is
		// set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
			if(alarmManager.canScheduleExactAlarms()){
				((DailyBibleApplication) mContext.getApplicationContext()).setUpdateAlarm();
			}
		} else{
			((DailyBibleApplication) mContext.getApplicationContext()).setUpdateAlarm();
		}
	}
}
