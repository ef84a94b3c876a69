/*
 * Loads app-open ads and shows them over the current activity, as a single instance for the whole
 * process. It follows activity lifecycle callbacks to track the activity to show over, and the
 * process lifecycle so that each ON_START calls showAdIfAvailable while shouldDisplay is true. A
 * show needs no ad already on screen, a loaded ad under four hours old and more than 15 seconds
 * since the last show; otherwise it fetches. Dismissal clears the held ad and fetches the next
 * one, and showFromLaunch makes the next completed load show at once. Firebase in-app messages are
 * suppressed while an ad is up, and each event goes to an optional CustomAdOpenListener.
 */
package com.dorrerex.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;

import java.util.Date;

public class AppOpenManager
        implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Set on activity start and resume and cleared on destroy; the ad is shown over this activity.
     */
    private Activity currentActivity;

    private String adUnitId;
    private static final String LOG_TAG = "AppOpenManager";

    /**
     * Static, so the showing state is shared by the class rather than kept per instance.
     */
    private static boolean isShowingAd = false;

    /**
     * Milliseconds since the epoch; zero means no ad loaded yet or never shown, which fails the
     * age check and passes the frequency check.
     */
    private long loadTime = 0;
    private long lastShowedTime = 0;

    private boolean isFromLaunch = false;
    private boolean shouldDisplay = true;

    private final Application myApplication;

    private static AppOpenManager sInstance;

    private static final String Ad_LAST_SHOW = "ads_module_app_open_ads_last_show";

    private CustomAdOpenListener mCustomListener;


    /**
     * Registers both observers and reads the ad unit id from resources once.
     */
    private AppOpenManager(Application myApplication) {
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        this.adUnitId = myApplication.getString(R.string.ads_app_open_ads_unit_id);
    }

    /**
     * Only the Application from the first call is kept; later arguments are ignored.
     */
    public static AppOpenManager getInstance(Application myApplication) {
        if (sInstance == null) {
            sInstance = new AppOpenManager(myApplication);
        }
        return sInstance;
    }



    /**
     * Nothing is loaded here; the ad shows when a later fetchAd load completes, and this listener
     * replaces any earlier one.
     */
    public void showFromLaunch(CustomAdOpenListener customAdOpenListener) {
        this.mCustomListener = customAdOpenListener;
        this.isFromLaunch = true;
    }

    /**
     * Besides attaching the callbacks, this calls show on currentActivity, so appOpenAd must be
     * non-null when it is called.
     */
    private void setFullScreenContentCallback() {
        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        Log.d(LOG_TAG, "Ad error");
                        FirebaseInAppMessaging.getInstance().setMessagesSuppressed(false);
                        if (mCustomListener != null) {
                            mCustomListener.onAdFailedToShow(adError);
                        }
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        // Set on show so that an ON_START arriving while the ad is up does not
                        // start a second one.
                        isShowingAd = true;

                        Log.d(LOG_TAG, "Ad showed");
                        // Feeds canShow, which spaces shows at least 15 seconds apart.
                        lastShowedTime = new Date().getTime();
                        FirebaseInAppMessaging.getInstance().setMessagesSuppressed(true);
                        if (mCustomListener != null) {
                            mCustomListener.onAdShowed();
                        }
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // The ad is cleared before fetchAd because fetchAd returns at once while
                        // isAdAvailable is true.
                        appOpenAd = null;
                        isShowingAd = false;
                        fetchAd();
                        Log.d(LOG_TAG, "Ad dismissed");
                        FirebaseInAppMessaging.getInstance().setMessagesSuppressed(false);
                        if (mCustomListener != null) {
                            mCustomListener.onAdDismissed();
                        }
                    }
                };
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        appOpenAd.show(this.currentActivity);
    }

    public void showAdIfAvailable() {

        // Example: with a show at 10:00:00 and a start at 10:00:10, the difference is 10000 ms,
        // not above 15000, so it fetches instead; that fetch returns early while a fresh ad is
        // still held.
        if (!isShowingAd && isAdAvailable() && canShow(15)) {
            Log.d(LOG_TAG, "Will show ad.");
            setFullScreenContentCallback();
        } else {
            // Load the next ad.
            Log.d(LOG_TAG,"Can not show ad.");
            fetchAd();
        }
    }

    public void fetchAd() {
        // Returns without loading when there is no unit id or a fresh ad is already held.
        if (adUnitId == null || adUnitId.isEmpty() || isAdAvailable()) {
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(final AppOpenAd ad) {
                        super.onAdLoaded(ad);
                        appOpenAd = ad;
                        // Load time feeds the four-hour freshness check in isAdAvailable.
                        loadTime = (new Date()).getTime();
                        // The launch show sits inside this check, so it happens only when a
                        // listener is set, as showFromLaunch does.
                        if (mCustomListener != null) {
                            mCustomListener.onAdLoaded(ad);
                            if (isFromLaunch) {
                                // Only the launch's own ad is shown on load; later loads wait for showAdIfAvailable.
                                isFromLaunch = false;
                                setFullScreenContentCallback();
                            }
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.d(LOG_TAG,loadAdError.toString());
                        if (mCustomListener != null) {
                            mCustomListener.onAdLoadFailed(loadAdError);
                        }
                    }
                };
        AdManagerAdRequest request = getAdRequest();
        // Loads with the application context in portrait orientation; the result arrives in
        // loadCallback.
        AppOpenAd.load(
                this.myApplication, adUnitId, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, this.loadCallback);
    }

    private AdManagerAdRequest getAdRequest() {
        return new AdManagerAdRequest.Builder().build();
    }

    /**
     * Example: for 4 hours the limit is 14,400,000 ms; with loadTime 0 the difference is far
     * larger, so the result is false.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /**
     * minFrequency is in seconds; 15 gives a gap that must exceed 15000 ms.
     */
    private boolean canShow(long minFrequency) {
        long timeShowNow = new Date().getTime();
        long diff = timeShowNow - lastShowedTime;
        Log.d(LOG_TAG,"last display -> "+diff);
        return diff > (minFrequency * 1000);
    }

    /**
     * False stops only the ON_START show; direct calls to showAdIfAvailable still show.
     */
    public void setShouldDisplay (boolean  shouldDisplay) {
        this.shouldDisplay = shouldDisplay;
    }

    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    public void setCustomListener(CustomAdOpenListener customListener) {
        this.mCustomListener = customListener;
    }

    /**
     * Called when the process comes to the foreground, not for each activity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if (this.shouldDisplay) {
            showAdIfAvailable();
        }
        Log.d(LOG_TAG, "onStart");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity,
                                            Bundle outState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when it is the tracked activity, so destroying some other activity keeps
        // the current one.
        if (currentActivity == activity) currentActivity = null;
    }

    public interface CustomAdOpenListener {
        void onAdLoaded(AppOpenAd ad);

        void onAdLoadFailed(LoadAdError error);

        void onAdShowed();

        void onAdDismissed();

        void onAdFailedToShow(AdError adError);
    }
}
