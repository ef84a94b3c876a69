package bellanix.dailybible;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.Message;

/**
 * The hooks each tab screen fills in: its ads, and the player and service events that
 * DailyBibleBaseFragment hands on.
 */
public interface IDailyBible {

	void displayInterstitial();

	void hideAds();

	void setupAds();

	void resumeAds();

	void pauseAds();

	void destroyAds();

	void cleanAdsLayouts();

	void onStartPlayer(int duration);

	void onProgressPlayer(int position, int duration);

	void onErrorPlayer();

	void onFinishPlayer();

	void onPrefetchPlayer();

	void onServiceConnectedServiceConnection(ComponentName name, IBinder service);

	void onHandleMessageAudioHandler(Message msg);
}
