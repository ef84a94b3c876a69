/*
 * Plays a list of audio URLs through one MediaPlayer for DailyBibleMediaService, and reports
 * prefetch, start, progress, finish and error events to registered DailyPlayerListener callbacks.
 * play resolves each URL's redirect, then startPlay prepares the track at currentIndex, starts a
 * progress timer and listens for call state. onCompletion stops that player and moves to the next
 * index until the list ends. Most control calls are wrapped in Runnables given to Dispatcher.run,
 * while stop and pause run inline when asked. If a stream fails with an IOException, DataLoader
 * downloads it over HTTPS to a temp file and plays that; a partial wake lock is held while audio
 * plays.
 */
package bellanix.dailybible;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import bellanix.dailybible.model.JsDev;
import bellanix.dailybible.room.AppDatabase;
import bellanix.dailybible.room.dao.JsDevDao;
import bellanix.dailybible.worker.DownloadWorker;

public class DailyPlayerImpl extends DailyPlayer.Stub implements MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener{
	private static final String TAG = "DAILY_PlAYER_IMPL";
	private MediaPlayer mp;
	/**
	 * Values stored in mode by setMode. In CLOSED mode the service is told play is over when the
	 * list ends, or at once if nothing is playing when the mode is set.
	 */
	final int OPENED = 1;
	final int CLOSED = 2;
	/**
	 * Redirect-resolved URLs of the current list; play compares a new request against them to
	 * choose between resuming and restarting.
	 */
	private String[] playlistUrls;
	/**
	 * Created for each track in startPlay and cancelled in stop.
	 */
	Timer progressTimer;
	private final RemoteCallbackList<DailyPlayerListener> m_callbacks = new RemoteCallbackList<DailyPlayerListener>();
    /**
     * Index into playlistUrls of the track now playing. A completed track advances it until the
     * last entry is reached.
     */
    private int currentIndex = 0;
    /**
     * Set only when a call paused playback, so onCallOver resumes audio the call stopped and never
     * audio the user paused; play, pause and stop clear it.
     */
    boolean pausedForCall = false;
    boolean phoneStateListenerActive = false;
    PowerManager.WakeLock wakeLock;
    /**
     * Set before the play job is dispatched, so getPlayingDetails returns the latest request even
     * before it starts.
     */
    String playDetails = "";
    DBPhoneListener phoneListener = new DBPhoneListener();
    DailyBibleMediaService service;
    TelephonyManager telephony;
    /**
     * Duration from the last doOnStart, sent with every progress update.
     */
    int mediaDuration = 0;
    private Context mContext;
    /**
     * Starts at 0, which is neither OPENED nor CLOSED, so until setMode or registerListener runs
     * the end of a list never calls service.onPlayCompleted.
     */
    int mode = 0;
    
    /**
     * The telephony manager is fetched once; the phone listener methods check it for null.
     */
    DailyPlayerImpl(DailyBibleMediaService service){
    	this.service = service;
    	telephony = (TelephonyManager)service.getSystemService(Context.TELEPHONY_SERVICE);
    	mContext = service.getApplicationContext();
    }
    
    /**
     * stop runs inline, so the player is released before the service hears play is over. Each step
     * has its own try, so a failure in stop still lets onPlayCompleted and the lock release run.
     */
    public void destroy() throws RemoteException{
			try{
				stop(true);
			}catch (Exception e) {
				e.printStackTrace();
			}
			try{
				service.onPlayCompleted();
				releaseLock();
			}catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Returns 0 if the call throws, for example when mp is null after stop.
	 */
	public int getDuration()throws RemoteException {
		try{
			return mp.getDuration();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public int getProgress() throws RemoteException {
		try{
			return mp.getCurrentPosition();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public boolean isPlaying() throws RemoteException {
		boolean isPlaying = false;
		try{
			// mp is null after stop and before the first play.
			if (mp == null){ return isPlaying; }
			isPlaying = mp.isPlaying();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return isPlaying;
	}
	
	/**
	 * Called by MediaPlayer when a track ends. The work goes through Dispatcher, and stop(true)
	 * runs inline inside that job, so the finished player and its timer are gone before startPlay
	 * creates new ones.
	 */
	public void onCompletion(MediaPlayer mp) {
		
		Runnable job = new Runnable() {
			@Override
			public void run() {
				try{
					stop(true);
				}catch (Exception e) {
					e.printStackTrace();
				}
				// With three URLs, completions at index 0 and 1 advance to 1 and 2; completion at
				// index 2, which equals length - 1, ends the list.
				if (playlistUrls == null || currentIndex >= playlistUrls.length -1){
					
					doOnCompletion();
					// In OPENED mode the service is not told, even though the list has ended.
					if (mode == CLOSED){
						service.onPlayCompleted();
					}
					releaseLock();
					return;
				}
				currentIndex++;
				startPlay();
				
			}
			public String toString() {
				return "onCompletion";
			};
		};
		
		Dispatcher.run(job);
	}
	
	/**
	 * seekTo pauses before seeking, so playback restarts here once the seek lands, and the lock is
	 * taken again.
	 */
	public void onSeekComplete(final MediaPlayer mp) {
		try {
			mp.start();
			acquireLock();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * When synch is true the job runs on the caller's thread; otherwise it goes to Dispatcher.
	 * Listeners get onFinish for a pause, the same event sent at the end of a list.
	 */
	public void pause(boolean synch)throws RemoteException {
		Runnable job = new Runnable() {
			@Override
			public void run() {
			
				try{
					// Cleared so that a call ending later does not resume audio the user paused.
					pausedForCall = false;
					if (isPlaying()){
						mp.pause();
					}
					// Resuming (play, seek, call over) takes the lock again.
					releaseLock();
					doOnCompletion();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			public String toString() {
				return "pause";
			};
		};
		if (synch){
			job.run();
			return;
		}
		Dispatcher.run(job);
	}
	
	public String getPlayingDetails() throws RemoteException {
		return playDetails;
	}
	
	/**
	 * The URLs are resolved inside the job, so the network requests for redirects happen there and
	 * not on the caller's thread.
	 */
	public void play(final String[] urls, final String details)throws RemoteException {
		playDetails = details;
		Runnable job = new Runnable() {
			@Override
			public void run() {
				// A null, empty or null-first list is ignored, and listeners hear nothing.
				if (urls == null || urls.length == 0 || urls[0] == null)return;
				
				// Resolving before comparing lets a repeated request for the same list match the
				// resolved URLs stored in playlistUrls.
				String[] dataSourceUrls = new String[urls.length];
				for(int i=0; i<=urls.length-1; i++){
					dataSourceUrls[i] = getAudioURLonRedirect(urls[i]);
				}
				try{
					pausedForCall = false;
					
					// The same list with a live player resumes from where it stopped. For example,
					// pause and then play with the same URLs calls mp.start and does not reload
					// the track.
					if (isSame(dataSourceUrls) && mp != null){
						mp.start();
						doOnStart(mp.getDuration());
						acquireLock();
						return;
					}
					
					// Assigned before stop(true), which leaves playlistUrls alone, so startPlay
					// reads the new list from index 0.
					playlistUrls = dataSourceUrls;
					stop(true);
					currentIndex = 0;
					startPlay();
					
				}catch (Exception e) {
					doOnError();
					e.printStackTrace();
				}				
			}
			public String toString() {
				return "play";
			};
		};
		
		Dispatcher.run(job);
	}
	
	/**
	 * Registering sets OPENED mode even when the listener is null.
	 */
	public void registerListener(DailyPlayerListener listener) throws RemoteException {
		setMode(OPENED);
		if (listener != null){
			m_callbacks.register(listener);
		}
	}
	
	public void removeListener(DailyPlayerListener listener) throws RemoteException {
		if (listener != null){
			m_callbacks.unregister(listener);
		}
	}
	
	/**
	 * Runs on a new thread because it does file and database work. It creates an empty,
	 * time-stamped file and stores a JsDev record that points at it and at the remote URL, with a
	 * placeholder description. It then queues DownloadWorker with the URL, the output path and the
	 * real description.
	 */
	public void save(final String title, final String description, final String saveUrl) throws RemoteException {
		Thread saveThread = new Thread(){
			public void run() {
				try{
					File devotionsDirectory = new File(service.getApplicationContext().getFilesDir(),"dailybible_devotions");
					if (!devotionsDirectory.exists()) {
						devotionsDirectory.mkdirs();
					}
					// Then the file
					File file = new File(devotionsDirectory, "dev_"+System.currentTimeMillis()+".mp3");
					if (!file.exists()){
						file.createNewFile();
					}
					String key = file.getAbsolutePath();
					
					JsDevDao devotionDao = AppDatabase.getInstance(service.getApplicationContext()).jsDevDao();
					
					JsDev devotion = new JsDev();
					devotion.setTitle(title);
					devotion.setDescription("Download in progress");
					devotion.setLocal(key);
					devotion.setRemote(saveUrl);				
					devotionDao.save(devotion);
					
					// These keys must match the ones DownloadWorker reads from its input data.
					Data input = new Data.Builder()
			                .putString("url.arg", saveUrl)
			                .putString("output.arg", key)
			                .putString("description.arg", description)
			                .build();
					
					OneTimeWorkRequest oneTimeRequest = new OneTimeWorkRequest.Builder(DownloadWorker.class)
		                    .setInputData(input)
		                    .build();
					
					WorkManager.getInstance().enqueue(oneTimeRequest);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		saveThread.start();
	}
	
	/**
	 * The seek happens only while playing; on a paused or stopped player the request is dropped.
	 * onSeekComplete restarts playback after the seek.
	 */
	public void seekTo(final int progress) throws RemoteException {
		Runnable job = new Runnable() {
			@Override
			public void run() {
			
				try{
					if (mp.isPlaying()){
						mp.pause();
						mp.seekTo(progress);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			public String toString() {
				return "seekTo";
			};
		};
		Dispatcher.run(job);
	}
	
	/**
	 * Removes the phone listener, stops and releases the player, sets mp to null so later calls
	 * see no player, and cancels the timer so no progress events follow. When synch is true, it
	 * runs on the caller's thread.
	 */
	public void stop(boolean synch) throws RemoteException{
		Runnable job = new Runnable() {
			@Override
			public void run() {
				pausedForCall = false;
				unRegisterPhoneListener();
				try{
					if (isPlaying()){
						mp.stop();
					}
				}catch (Exception e) {
					e.printStackTrace();
				}finally {
					try{
						if (mp != null){
							mp.release();
							mp = null;
						}
						progressTimer.cancel(); progressTimer = null;
					}catch (Exception e) {
						e.printStackTrace();
					}							
				}
			}
			public String toString() {
				return "stop";
			};
		};
		if (synch){ job.run();return; }
		Dispatcher.run(job);
	}

 	/**
 	 * The lock is created once and is not reference counted, so startPlay's two acquire calls need
 	 * only one release.
 	 */
 	private void acquireLock(){
 		try{
 			if (wakeLock == null){
 				PowerManager pm = (PowerManager)service.getSystemService(Context.POWER_SERVICE);
 				wakeLock = pm.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK, "DailyBible Media");
 		        wakeLock.setReferenceCounted(false);
 			}
 			wakeLock.acquire();
 		}catch (Exception e) {
 			e.printStackTrace();
 		}
 	}
 	
 	/**
 	 * The broadcast helpers are synchronized because a RemoteCallbackList allows only one
 	 * beginBroadcast/finishBroadcast pair at a time, and the timer thread calls doOnProgress while
 	 * Dispatcher jobs send other events.
 	 */
 	private synchronized void doOnCompletion(){
 		try{
 			int count = m_callbacks.beginBroadcast();
 			for (int i = 0; i < count; i++) {
 				try{
 					// A RemoteException from one listener is caught, so the others are still
 					// called.
 					m_callbacks.getBroadcastItem(i).onFinish();
 				}catch (RemoteException e) { e.printStackTrace(); }
 			}
 			m_callbacks.finishBroadcast();
 		}catch (Exception e) {
 			e.printStackTrace();
 		}
 	}
  
  	private synchronized void doOnError(){
  		try{
  			int count = m_callbacks.beginBroadcast();
  			for (int i = 0; i < count; i++) {
  				try{
  					m_callbacks.getBroadcastItem(i).onError();
  				}catch (RemoteException e) { e.printStackTrace(); }
  			}
  			m_callbacks.finishBroadcast();
  		}catch (Exception e) {
  			e.printStackTrace();
  		}
  	}
  	
	private synchronized void doOnPrefetching(){
  		try{
  			int count = m_callbacks.beginBroadcast();
  			for (int i = 0; i < count; i++) {
  				try{
  					m_callbacks.getBroadcastItem(i).onPrefetch();
  				}catch (RemoteException e) { e.printStackTrace(); }
  			}
  			m_callbacks.finishBroadcast();
  		}catch (Exception e) {
  			e.printStackTrace();
  		}
  	}
	
  	private synchronized void doOnProgress(int time){
  		try{
  			int count = m_callbacks.beginBroadcast();
  			
  			for (int i = 0; i < count; i++) {
  				try{
  					// The position comes from the timer; the duration is the one stored by the
  					// last doOnStart.
  					m_callbacks.getBroadcastItem(i).onProgress(time, mediaDuration);
  				}catch (RemoteException e) { e.printStackTrace(); }
  			}
  			m_callbacks.finishBroadcast();
  		}catch (Exception e) {
  			e.printStackTrace();
  		}
  	}
  	
	private synchronized void doOnStart(int duration){
  		try{
  			// Stored first, so progress events sent after this carry the new track's duration.
  			mediaDuration = duration;
  			int count = m_callbacks.beginBroadcast();
  			
  			for (int i = 0; i < count; i++) {
  				try{
  					m_callbacks.getBroadcastItem(i).onStart(duration);
  				}catch (RemoteException e) { e.printStackTrace(); }
  			}
  			m_callbacks.finishBroadcast();
  		}catch (Exception e) {
  			e.printStackTrace();
  		}
  	}
  	
  	/**
  	 * Element-wise equality of the two lists. A null list or a length mismatch gives false: [a, b]
  	 * against [a] is false without any comparison.
  	 */
  	private boolean isSame(String[] urls){
 		if (playlistUrls == null || urls == null || playlistUrls.length != urls.length)return false;
 		for (int i = 0; i < playlistUrls.length; i++) {
 			if (!playlistUrls[i].equals(urls[i])){
 				return false;
 			}
 		}
 		return true;
 	}
  	
  	private void registerPhoneListener(){
  		try{
  			// The flag stops a second registration; it is set only when a telephony manager
  			// exists.
  			if (phoneStateListenerActive)return;
  	  		
  	  		if (telephony != null){
  	  			phoneStateListenerActive = true;
  	  			telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
  	  		}
  		}catch (Exception e) {
			e.printStackTrace();
		}
	}
  	
  	/**
  	 * Because the lock is not reference counted, one release clears any number of acquire calls.
  	 */
  	private void releaseLock(){
		try{
			if (wakeLock != null){
				wakeLock.release();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
  		
	/**
	 * Precondition: playlistUrls and currentIndex are set. The listeners are told prefetching has
	 * started before the synchronous prepare.
	 */
	private void startPlay(){
		
		// A failure other than an IOException is reported as an error and then a finish, and the
		// list does not advance.
		try{
			doOnPrefetching();
			mp = new MediaPlayer(); 
			// file: URLs are opened through a FileDescriptor. If that fails, the URL string is
			// passed to the player as is.
			if (playlistUrls[currentIndex].startsWith("file:")){
				try{
					File newFile = new File(URI.create(playlistUrls[currentIndex])); 
					FileInputStream fis = new FileInputStream(newFile);
					FileDescriptor fd = fis.getFD();
					mp.setDataSource(fd);
					// setDataSource(FileDescriptor) has what it needs once it returns, so the
					// stream is closed right away.
					fis.close();
				}catch (Exception e) {
					e.printStackTrace();
					mp.setDataSource(playlistUrls[currentIndex]);
				}
			}else{
				mp.setDataSource(playlistUrls[currentIndex]);
			}
			
			mp.setLooping(false);
			// These route completion, seek and error callbacks back to this object.
			mp.setOnCompletionListener(DailyPlayerImpl.this);
			mp.setOnSeekCompleteListener(DailyPlayerImpl.this);
			mp.setOnErrorListener(DailyPlayerImpl.this);
			
			mp.setVolume(1.0f, 1.0f);
	    	
	    	// The first tick comes after 100 ms, then one every 1000 ms. Ticks report only while
	    	// playing, so nothing is sent while prepare blocks.
	    	progressTimer = new Timer();
	    	progressTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					try{
						if (mp != null && mp.isPlaying()){
							doOnProgress(mp.getCurrentPosition());
						}
					}catch (Exception e) {
						try{
							// Only this task: the field may already hold the next track's timer.
							cancel();
						}catch (Exception ee) {
							e.printStackTrace();
						}
					}
				}
			}, 100, 1000);
			
			// prepare is synchronous and blocks this thread until the source is ready or fails.
			mp.prepare();
	        acquireLock();

	        mp.start();
	        		        
			doOnStart(mp.getDuration());
			registerPhoneListener();
	        acquireLock();
		}catch (IOException e) {
			e.printStackTrace();
			// Streaming failed: download the audio to a local file and play that instead
			new DataLoader().execute(playlistUrls[currentIndex]);
		}catch (Exception e) {
			doOnError();
			e.printStackTrace();
			doOnCompletion();
		}
	}
	
  	private void unRegisterPhoneListener(){
  		try{
  			// The flag makes repeated calls, as from every stop, do nothing after the first.
  			if (!phoneStateListenerActive)return;
  	  		
  	  		if (telephony != null){
  	  			phoneStateListenerActive = false;
  	  			telephony.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
  	  		}
  		}catch (Exception e) {
			e.printStackTrace();
		}
	}
  	
  
  	/**
  	 * Ringing and off-hook both pause; idle resumes only what the call paused.
  	 */
  	class DBPhoneListener extends PhoneStateListener{
		@Override
		public void onCallStateChanged(int state, String phoneNumber) {
			switch(state){
				case TelephonyManager.CALL_STATE_RINGING://1
				case TelephonyManager.CALL_STATE_OFFHOOK://2
					onCall();
					break;
				case TelephonyManager.CALL_STATE_IDLE://0
					onCallOver();
					break;
			}
		}
	}

	/**
	 * Runs directly in the listener callback, unlike onCallOver, which goes through Dispatcher. It
	 * pauses only audio that is playing and not already paused for a call.
	 */
	void onCall(){
		try{
			if (!pausedForCall && isPlaying()){
				mp.pause();
				pausedForCall = true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void onCallOver(){
		Runnable job = new Runnable() {
			@Override
			public void run() {
			
				try{
					// Without this flag, hanging up would restart audio the user had paused.
					if (pausedForCall){
						pausedForCall = false;
						mp.start();
						acquireLock();
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			public String toString() {
				return "onCallOver";
			};
		};
		Dispatcher.run(job);
	}

	/**
	 * Returning false makes MediaPlayer call onCompletion as well, so an error also stops the
	 * player and moves to the next track.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		doOnError();
		releaseLock();
		return false;
	}

	@Override
	public void setMode(int mode) throws RemoteException {
		this.mode = mode;
		// Closing while idle tells the service at once; closing during playback leaves that to
		// onCompletion at the end of the list.
		if (this.mode == CLOSED && !isPlaying()){
			service.onPlayCompleted();
		}
	}

	 /**
	  * doInBackground downloads on a background thread. onPostExecute runs on the main thread and
	  * plays the file on the existing player.
	  */
	 private class DataLoader extends AsyncTask<String, Integer, String> {
		    @Override
		    protected String doInBackground(String... params) {
		        String dataSource = null;
		        String url = params[0];

		        try {
		        	dataSource = getDataSource(url);
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		        
		        return dataSource;
		    }

		    @Override
		    protected void onProgressUpdate(Integer... values) {
		        // Handle progress update here, if needed
		    }

		    @Override
		    protected void onPostExecute(String dataSource) {
		    	// A null or empty path means the download failed too, which the listeners hear as
		    	// an error.
		    	if (dataSource == null || dataSource.isEmpty()){
		    		doOnError();
		    		doOnCompletion();
		    	}else{
		    		try{
		    			// reset brings the player back to idle after the failed attempt, so a new
		    			// data source can be set.
		    			mp.reset();
		    			mp.setDataSource(mContext, Uri.parse(dataSource));
		    			mp.prepare();
		    			acquireLock();
		    			mp.start();
		    			doOnStart(mp.getDuration());
		    			registerPhoneListener();
		    			acquireLock();
		    		}catch (Exception e) {
		    			doOnError();
		    			e.printStackTrace();
		    			doOnCompletion();
		    		}
		    	}
		    }
		}

	
	 /**
	  * Creates a temp file through File.createTempFile, marks it for deletion on exit, and returns
	  * its path only when saveAudio has written the download into it. Otherwise it returns null,
	  * which DataLoader reports as an error.
	  */
	 private String getDataSource(String url) throws IOException {
		    
		 try{
			 File downloadDirectory = new File(Environment.getExternalStorageDirectory(), "dailybible_audio");
		     if (!downloadDirectory.exists()) downloadDirectory.mkdirs();
		        
		     File tempFile = File.createTempFile("esv_audio_", System.currentTimeMillis()+".mp3");
		     tempFile.deleteOnExit();
		     String path = tempFile.getAbsolutePath();
    		 
		     if (saveAudio(url, tempFile)){
		    	 return path;
		     }else{
		    	 return null;
		     }
		 }catch (IOException e) {
			 e.printStackTrace();
		 }
		 return null;
		    
	 }
	 
	 /**
	  * Builds a TLS socket factory around the platform's default trust manager, loaded from a null
	  * KeyStore. The wrapping manager requires a non-empty chain and the auth type ECDHE_RSA in
	  * any case. It also requires a leaf certificate within its validity dates, and only then asks
	  * the system manager to check the chain. For example, an ECDHE_ECDSA handshake is rejected
	  * even if the system manager would accept it.
	  */
	 private static SSLSocketFactory createSslSocketFactory() throws Exception {
		    TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		    trustFactory.init((KeyStore) null);
		    final X509TrustManager systemTrustManager = (X509TrustManager) trustFactory.getTrustManagers()[0];

		    TrustManager[] trustManagers = new TrustManager[] { new X509TrustManager() {
		        @Override
		        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {            		                
		        }

		        @Override
		        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException, IllegalArgumentException {
		        	if (chain == null || chain.length == 0)throw new IllegalArgumentException("Certificate is null or empty");            		                	
		        	if (authType == null || authType.length() == 0)throw new IllegalArgumentException("Auth type is null or empty");
		        	
		        	if (!authType.equalsIgnoreCase("ECDHE_RSA"))throw new CertificateException("Certificate is not trust");
		        	
		        	try{
		        		chain[0].checkValidity();
		        	}catch (Exception e) {
		        		throw new CertificateException("Certificate is not valid or trusted");
					}
		        	// The chain must also lead to a trusted root
		        	systemTrustManager.checkServerTrusted(chain, authType);
		        }

		        @Override
		        public X509Certificate[] getAcceptedIssuers() {		              
		            return new X509Certificate[0];
		        }
		    } };

		    SSLContext sslContext = SSLContext.getInstance("TLS");
		    sslContext.init(null, trustManagers, new SecureRandom());

		    return sslContext.getSocketFactory();
	}
	 
	 /**
	  * Resolves redirects again, then opens an HTTPS connection. A URL that is not HTTPS fails the
	  * cast, is caught, and gives false. The hostname verifier passes only one fixed host, and
	  * only when the default verifier also passes it. The body is copied 16384 bytes at a time;
	  * any exception returns false.
	  */
	 private boolean saveAudio(String url, File audioFile){
		 String audioURL = getAudioURLonRedirect(url);
		    try
			{
				URL audioFileUrl = new URL(audioURL);
				HttpsURLConnection connection = (HttpsURLConnection) audioFileUrl.openConnection();
				connection.setSSLSocketFactory(createSslSocketFactory());
				connection.setHostnameVerifier((hostname, session) -> {
					return hostname.equalsIgnoreCase("content.swncdn.com")
							&& HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
				});
				connection.connect();
			    InputStream is = connection.getInputStream();

			     if (is != null)
			     {
			    	 byte[] buffer = new byte[16 * 1024];
			    	 FileOutputStream fos = new FileOutputStream(audioFile);
			    	 try{
			    		 int n = 0;
			    		 while ((n=is.read(buffer))!=-1)
			    		 {
			    			 fos.write(buffer,0,n);
			    		 }
			    		 // The streams are closed in finally, so a read or write failure still
			    		 // frees both before the outer catch returns false.
			    		 fos.flush();
			    	 }finally{
			    		 fos.close();
			    		 is.close();
			    	 }
			         return true;
			     }else return false;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return false;
			}
	 }
	 
	 private String getAudioURLonRedirect(String url){
		 String requested = url;
		 try{
			 HttpURLConnection con = (HttpURLConnection)new URL(url).openConnection();
			    HttpURLConnection.setFollowRedirects(true);
			    con.setConnectTimeout(15000);
			    con.setReadTimeout(15000);
			    con.setRequestProperty("User-Agent", "Mozilla/5.0...");
			    int status = con.getResponseCode();
			    if (status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_MOVED_TEMP) {
			        String location = con.getHeaderField("Location");
			        URL baseURL = new URL(url);
			        location = new URL(baseURL, location).toExternalForm(); // Resolve relative URL
			        url = location;
			    }
			    con.disconnect();
		 }catch (Exception e) {
			e.printStackTrace();
		 }
		 
		 // A redirect still on these hosts is resolved again. Recursion stops once a URL off these
		 // hosts is reached, or the URL did not change (no redirect, or a network error).
		 boolean needsRedirect = !url.equals(requested) && (url.contains("stream.esvmedia") || url.contains("audio.esvbible.org"));
		 
		 if (needsRedirect){
			 return getAudioURLonRedirect(url); 
		 }else{
			 return url;
		 }
		 
	 }
}
