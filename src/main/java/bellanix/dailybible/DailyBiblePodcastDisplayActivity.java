/*
 * Shows one podcast episode (title, source, date and duration, its notes) and plays its audio through
 * the DailyPlayer of DailyBibleMediaService. Opened by DailyBiblePodcastActivity with the extras url
 * (the episode's audio), source, title, duration, date, details and paid. The service is started as
 * well as bound, so playback goes on after this screen closes.
 */
package bellanix.dailybible;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class DailyBiblePodcastDisplayActivity extends DBAbstractFragmentActivity {
	String url;
	String title;
	DailyPlayer dailyPlayer;
	/**
	 * The listener sets this on binder threads, and play reads it on the main thread.
	 */
	boolean isPlaying;
	Button playBtn;
	SeekBar seekbar;
	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_display);

		Bundle extras = getIntent().getExtras();
		url = extras.getString("url");
		title = extras.getString("title");
		String date = extras.getString("date", "");
		// The duration is shown in brackets only when it is non-empty. For example, date D with
		// duration 12:30 shows "D [12:30]", and with no duration just "D".
		String duration = extras.getString("duration", "");
		((TextView) findViewById(R.id.podDetTitle)).setText(title);
		((TextView) findViewById(R.id.podDetSource)).setText(extras.getString("source"));
		((TextView) findViewById(R.id.podDetDate)).setText(duration.length() > 0 ? date + " [" + duration + "]" : date);
		((TextView) findViewById(R.id.podDetDetails)).setText(Html.fromHtml(extras.getString("details", "")));

		handler = new Handler();
		seekbar = (SeekBar) findViewById(R.id.podDetProgress);
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
				if (dailyPlayer == null)
					return;
				new Thread() {
					public void run() {
						try {
							dailyPlayer.seekTo(seekBar.getProgress());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});

		playBtn = (Button) findViewById(R.id.podDetPlay);
		playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play();
			}
		});

		// Starting as well as binding keeps playback alive after this screen unbinds.
		startService(new Intent(this, DailyBibleMediaService.class));
		bindService(new Intent(this, DailyBibleMediaService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Plays the episode, or stops it while it plays; does nothing before the service connects.
	 */
	private void play() {
		if (dailyPlayer == null)
			return;
		try {
			// After stop, onFinish is called directly to reset the button and hide the bar without
			// waiting for the service.
			if (isPlaying) {
				dailyPlayer.stop(false);
				playerListener.onFinish();
			} else {
				// The bar stays indeterminate until onStart sets its maximum.
				seekbar.setIndeterminate(true);
				seekbar.setVisibility(View.VISIBLE);
				dailyPlayer.play(new String[]{url}, title);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			dailyPlayer = DailyPlayer.Stub.asInterface(service);
			try {
				// Until this runs, dailyPlayer is null and both play and seeking do nothing.
				dailyPlayer.registerListener(playerListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			dailyPlayer = null;
		}
	};

	/**
	 * Called on binder threads; view changes are posted to handler.
	 */
	private DailyPlayerListener.Stub playerListener = new DailyPlayerListener.Stub() {
		public void onStart(final int duration) throws RemoteException {
			isPlaying = true;
			handler.post(new Runnable() {
				@Override
				public void run() {
					playBtn.setText(R.string.podcast_stop);
					seekbar.setIndeterminate(false);
					seekbar.setVisibility(View.VISIBLE);
					seekbar.setMax(duration);
					seekbar.setProgress(0);
				}
			});
		}

		public void onProgress(final int position, final int duration) throws RemoteException {
			// A progress event before any start first runs onStart, so the bar gets its maximum
			// before its position.
			if (!isPlaying)
				onStart(duration);
			handler.post(new Runnable() {
				@Override
				public void run() {
					seekbar.setProgress(position);
				}
			});
		}

		public void onFinish() throws RemoteException {
			isPlaying = false;
			handler.post(new Runnable() {
				@Override
				public void run() {
					playBtn.setText(R.string.podcast_play);
					seekbar.setVisibility(View.GONE);
				}
			});
		}

		public void onError() throws RemoteException {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(DailyBiblePodcastDisplayActivity.this, R.string.podcast_unable_to_play, Toast.LENGTH_LONG).show();
				}
			});
			// An error ends in the same state as a finish: button back to play, bar hidden.
			onFinish();
		}

		public void onPrefetch() throws RemoteException {
		}
	};

	@Override
	protected void onDestroy() {
		try {
			if (dailyPlayer != null) {
				// The listener is dropped before unbinding, each step in its own try, so one
				// failure does not skip the other.
				dailyPlayer.removeListener(playerListener);
				dailyPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			unbindService(mConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
