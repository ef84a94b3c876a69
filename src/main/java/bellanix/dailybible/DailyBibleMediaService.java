package bellanix.dailybible;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.work.WorkManager;

/**
 * Hosts the audio player. Screens start and bind it; its binder is the DailyPlayerImpl, built here
 * on the main thread. When the player has nothing left to play for a closed screen, it calls
 * onPlayCompleted and the service stops itself once no screen is bound.
 */
public class DailyBibleMediaService extends Service {
	private DailyPlayerImpl player;

	@Override
	public void onCreate() {
		super.onCreate();
		// The player's save() enqueues its download through WorkManager.getInstance() without a context,
		// which does not start WorkManager: start it here (the application gives its configuration).
		WorkManager.getInstance(this);
		player = new DailyPlayerImpl(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return player;
	}

	public void onPlayCompleted(){
		stopSelf();
	}
}
