/*
 * onCreate reads the stored version, starts DailyBibleMediaService and binds to it; on connection
 * the fragment registers one listener with the player. That listener runs on binder threads, sets
 * the shared readyForPlay and isPlaying flags there, and posts each event to a Handler made in
 * onCreate, so the subclass hooks run on the main thread. onDestroy removes the listener before
 * unbinding. The fields are shared state that the tab subclasses read and change.
 */
package bellanix.dailybible;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.facebook.share.widget.ShareDialog;

import java.lang.reflect.Method;

import bellanix.dailybible.backup.Backup;
import bellanix.dailybible.qa.ActionItem;
import bellanix.dailybible.qa.QuickAction;

/**
 * What the Verse, Plan and Search tabs share: the "dailybible" preferences and the date and
 * version state, the QuickAction items, the Facebook share dialog, and the bound audio player,
 * whose events reach the tab through the IDailyBible hooks on the main thread.
 */
public abstract class DailyBibleBaseFragment extends Fragment implements DBConstants, IDailyBible {

	protected SharedPreferences pref = null;
	protected boolean initialized = false;
	/**
	 * This value is the fallback when no "version" is stored.
	 */
	protected int selectedVersion = 6;
	protected String todaysDate;
	protected String todaysVerseShown;
	protected String verseDisplayed;
	protected int currentVersionShown;
	protected String selectedDate;
	protected boolean dateMode;
	protected int chosenDay;
	protected int chosenMonth;
	protected int chosenYear;
	protected String planHistorySeed;
	protected String historyPlan = "";

	protected Handler handler;
	protected DailyPlayer dailyPlayer;
	protected boolean readyForPlay = true;
	protected boolean isPlaying = false;
	protected String currentPlayDetails = "";

	protected ShareDialog shareDialog;

	protected QuickAction mQuickAction;
	protected QuickAction mSuppQuickAction;
	protected ActionItem saveAction;
	protected ActionItem versionAction;
	protected ActionItem chapterAction;
	protected ActionItem indexAction;
	protected ActionItem nextAction;
	protected ActionItem prevAction;
	protected ActionItem donateAction;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Handler is tied to the looper of the thread running onCreate, which is the main
		// thread, so posted hooks can touch views.
		handler = new Handler();
		pref = getActivity().getSharedPreferences("dailybible", Context.MODE_PRIVATE);
		todaysDate = Util.getDate();
		selectedVersion = pref.getInt("version", selectedVersion);
		currentVersionShown = pref.getInt(Util.CURRENT_DAILY_VERSE_VERSION_KEY, 0);
		shareDialog = new ShareDialog(this);
		// The service is started as well as bound, so it keeps running after unbinding until it
		// stops itself. Any failure here is only logged and dailyPlayer stays null.
		try {
			Intent svc = new Intent(getActivity(), DailyBibleMediaService.class);
			getActivity().startService(svc);
			getActivity().bindService(new Intent(getActivity(), DailyBibleMediaService.class), mConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		try {
			if (dailyPlayer != null) {
				// The listener is removed before the reference is dropped, so the service stops
				// calling into a destroyed fragment.
				dailyPlayer.removeListener(playerListener);
				dailyPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Unbinding has its own try, so a failure in the step above cannot skip it; unbinding
			// without an active binding throws, and that is caught here.
			getActivity().unbindService(mConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void setUpWebView(WebView wView) {
		wView.getSettings().setJavaScriptEnabled(true);
		wView.getSettings().setBuiltInZoomControls(true);
		wView.getSettings().setDefaultTextEncodingName("utf-8");
		Method m;
		try {
			// getMethod throws when the WebView has no such method; the empty catch then leaves
			// the layout algorithm unchanged.
			m = wView.getClass().getMethod("setIsCacheDrawBitmap", Boolean.TYPE);
			if (m != null) {
				m.invoke(wView, false);
				wView.getSettings().setLayoutAlgorithm(LayoutAlgorithm.NORMAL);
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Picks the time of the daily update, stores it and schedules the update alarm again.
	 */
	protected void showTimeOption() {
		final int updateHour = pref.getInt("update_hour", Util.UPDATE_HOUR);
		final int updateMin = pref.getInt("update_min", Util.UPDATE_MIN);
		TimePickerDialog timeDlg = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				SharedPreferences.Editor edit = pref.edit();
				edit.putInt("update_hour", hourOfDay);
				edit.putInt("update_min", minute);
				// "aoff" is true only for 00:00. For example, 0:00 sets it and 0:30 does not.
				edit.putBoolean("aoff", hourOfDay == 0 && minute == 0);
				// commit writes synchronously, so the backup request and the alarm set up next
				// read the new time.
				edit.commit();
				Backup.requestBackup(getActivity());
				((DailyBibleApplication) getActivity().getApplication()).setUpdateAlarm();
			}
		}, updateHour, updateMin, true);
		timeDlg.setTitle("Select update time");
		timeDlg.show();
	}

	public void spread() {
		Util.sendEmail(getActivity(), Util.commonMessage, Util.homelink, "Daily Bible on Mobile. ", false, false);
	}

	/**
	 * AudioHandler is built with the fragment on the main thread, so onHandleMessageAudioHandler
	 * also runs there.
	 */
	private AudioHandler audioHandler = new AudioHandler();

	class AudioHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			onHandleMessageAudioHandler(msg);
		}

		public void refresh(long delayMillis) {
			// Removing any pending message 0 before sending merges bursts. For example, two
			// finishes 5 ms apart produce a single message 20 ms after the second.
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	private DailyPlayerListener playerListener = new DailyPlayerListener.Stub() {

		@Override
		public void onError() throws RemoteException {
			readyForPlay = true;
			isPlaying = false;
			handler.post(() -> onErrorPlayer());
		}

		@Override
		public void onFinish() throws RemoteException {
			readyForPlay = true;
			isPlaying = false;
			handler.post(() -> onFinishPlayer());
			// Besides onFinishPlayer, a finish schedules message 0 for the subclass 20 ms later.
			audioHandler.refresh(20);
		}

		@Override
		public void onPrefetch() throws RemoteException {
			handler.post(() -> onPrefetchPlayer());
		}

		@Override
		public void onStart(final int duration) throws RemoteException {
			readyForPlay = true;
			isPlaying = true;
			handler.post(() -> onStartPlayer(duration));
		}

		@Override
		public void onProgress(final int position, final int duration) throws RemoteException {
			// A progress event that arrives without a start is preceded by a synthetic start, so
			// onStartPlayer is posted before onProgressPlayer.
			if (!isPlaying) {
				this.onStart(duration);
			}
			handler.post(() -> onProgressPlayer(position, duration));
		}
	};

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			dailyPlayer = DailyPlayer.Stub.asInterface(service);
			try {
				dailyPlayer.registerListener(playerListener);
				// The hook runs only when the player is already playing at connection time;
				// otherwise the fragment waits for listener events.
				if (dailyPlayer.isPlaying()) {
					isPlaying = true;
					onServiceConnectedServiceConnection(className, service);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Only the reference is cleared; the listener is registered again on the next
			// onServiceConnected.
			dailyPlayer = null;
		}
	};
}
