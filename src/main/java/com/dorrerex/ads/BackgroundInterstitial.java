/*
 * Shows a full-screen interstitial when the app comes back to the foreground after it has stayed
 * in the background long enough. One shared instance watches the process lifecycle. Each process
 * ON_PAUSE notifies the optional callback and stores the current time in Preferences. The next
 * ON_START compares that stored time with now, and once the gap reaches timeOnBackground seconds
 * it starts AdsActivity with the ad unit id. The first ON_START after construction is skipped
 * through isLaunching, so a cold launch shows no ad, and the activity callbacks only keep
 * currentActivity up to date.
 */
package com.dorrerex.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.dorrerex.ads.extensions.Preferences;

import java.util.Calendar;
import java.util.Date;

public class BackgroundInterstitial implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private static final String BACKGROUND_TIMER = "background_timer";

    private static BackgroundInterstitial sInstance;

    /**
     * Public, so callers can set it back to true to make the next ON_START skip the ad as well.
     */
    public boolean isLaunching = true;
    /**
     * Minimum whole seconds between the stored pause time and ON_START. The default is 15, and it
     * only changes to positive values.
     */
    private int timeOnBackground = 15;
    private String adUnitId;
    private final Application application;
    private Activity currentActivity;
    private BackgroundCallback mBackgroundCallback;
    private final String TAG = "BG_ADS";
    private boolean isEnable = true;

    private BackgroundInterstitial(Application application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        adUnitId = application.getString(R.string.ad_interstitial_ad_unit_id);
    }

    /**
     * The application argument is used only while no instance exists; later calls return the
     * existing object whatever they pass.
     */
    public static BackgroundInterstitial getInstance(Application application) {
        if (sInstance == null) {
            sInstance = new BackgroundInterstitial(application);
        }
        return sInstance;
    }

    public void setBackgroundCallback(BackgroundCallback listener) {
        this.mBackgroundCallback = listener;
    }

    public void setTimeOnBackgroundBeforeShowingAd(int seconds) {
        // Zero or negative values are ignored, and the previous threshold stays in place.
        if (seconds > 0) {
            timeOnBackground = seconds;
        }
    }

    public void setAdUnitId(String id) {
        this.adUnitId = id;
    }

    /**
     * Counts elapsed whole seconds since the stored pause time, cut down by integer division.
     * Paused at 100000 ms and started at 114999 ms gives 14 s, below the default 15; 115000 ms
     * gives 15, and the ad shows. A true result also rewrites the stored time to now.
     */
    private boolean canShow() {
        long currentTime = Calendar.getInstance().getTime().getTime();
        long timer = getBackgroundTimer(application);
        long timeDiff = (currentTime - timer) / 1_000L;
        if (timeDiff >= timeOnBackground) {
            setBackgroundAdTimer(application);
            return true;
        }
        return false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        Log.d(TAG, "onStart");
        if (isLaunching) {
            isLaunching = false;
            return;
        }
        // canShow runs before isEnable is checked, so a long enough background still rewrites the
        // stored time while showing is disabled.
        if (canShow() && isEnable) {
            Intent it = new Intent(application.getApplicationContext(), AdsActivity.class);
            it.putExtra(AdsActivity.AD_UNIT_EXTRA, adUnitId);
            // The activity is started from the application context, which Android allows only with
            // FLAG_ACTIVITY_NEW_TASK.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(it);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        Log.d(TAG, "onPause");
        if (mBackgroundCallback != null) {
            mBackgroundCallback.onBackground();
        }
        // The callback runs before the time is stored, and this stored time is what the next
        // onStart measures against.
        setBackgroundAdTimer(application);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        currentActivity = null;
    }

    private void setBackgroundAdTimer(Context context, long timer) {
        new Preferences(context).putLong(BACKGROUND_TIMER, timer);
    }

    private void setBackgroundAdTimer(Context context) {
        Date date = Calendar.getInstance().getTime();
        new Preferences(context).putLong(BACKGROUND_TIMER, date.getTime());
    }

    private long getBackgroundTimer(Context context) {
        return new Preferences(context).getLongJvm(BACKGROUND_TIMER, 0);
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public interface BackgroundCallback {
        void onBackground();
    }
}
