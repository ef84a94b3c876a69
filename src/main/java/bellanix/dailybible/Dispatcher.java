package bellanix.dailybible;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the player's jobs one after another on a single background thread, in the order they were
 * given, so that play, pause, seek and stop never overlap and never block the main thread.
 * destroy() lets the queued jobs finish and ends the thread; a later run starts a new one.
 */
public class Dispatcher {
	private static final String TAG = "DISPATCHER";
	private static ExecutorService executor;

	public static synchronized void run(Runnable job){
		if (executor == null){
			executor = Executors.newSingleThreadExecutor();
		}
		Log.d(TAG, "run " + job);
		executor.execute(job);
	}

	public static synchronized void destroy(){
		if (executor != null){
			executor.shutdown();
			executor = null;
		}
	}
}
