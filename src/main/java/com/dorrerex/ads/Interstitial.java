/*
 * Loads an Ad Manager interstitial, shows it as soon as it loads, and keeps several separate
 * throttles in Preferences for callers to check before loading. displayInterstitial marks the
 * shared InterstitialHelper flag as running and builds a request with an optional content URL. On
 * load it attaches mFullScreenContentCallback and shows the ad on mContext, which then forwards
 * show, failure and dismissal to Firebase analytics and to the optional listener. canShow and
 * canDisplay compare LAST_DISPLAY_TIME with the ads_interstitial_delay resource, and
 * isAvailableToDisplay uses an interval in hours gated by the days counted by
 * isInterstitialEnable. displayInterstitial never writes LAST_DISPLAY_TIME, so callers record a
 * display through setDisplayTime.
 */
package com.dorrerex.ads;

import android.app.Activity;
import android.content.Context;
import android.text.format.Time;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.dorrerex.ads.extensions.Preferences;
import com.dorrerex.analytics.ConstantsKt;
import com.dorrerex.analytics.FirebaseSalemAnalytics;
import com.dorrerex.analytics.SalemAnalyticsParamException;
import com.dorrerex.tools.appresources.AppResources;

public class Interstitial {
    /**
     * Hour intervals meant for isAvailableToDisplay; the no-argument overload uses the twelve-hour
     * one.
     */
    public static final int INTERSTITIAL_DISPLAY_EVERY_TWELVE_HOURS = 12;
    public static final int INTERSTITIAL_DISPLAY_EVERY_TWENTY_FOUR_HOURS = 24;
    /**
     * Stored in seconds and written by the first isInterstitialEnable call; later calls count days
     * from it.
     */
    private static final String INTERSTITIAL_INSTALLATION_TIME = "ads_module_Interstitial_installation_time";
    /**
     * Seconds of the last time isAvailableToDisplay returned true.
     */
    private static final String INTERSTITIAL_DISPLAY_TIME = "ads_module_Interstitial_display_time";
    private static final String INTERSTITIAL_ACTIVITY_COUNT = "ads_module_Interstitial_activity_count1";
    /**
     * Milliseconds, written only through setDisplayTime and read by canShow, canDisplay and the
     * interval log.
     */
    private static final String LAST_DISPLAY_TIME = "ads_module_Interstitial_last_display_time";

    private final String TAG = "SALEM_ADS";
    /**
     * When true, the content callback skips Firebase logging, but the listener is still notified.
     */
    private boolean mEnableCustomTracking = false;
    private final String mUnitId;
    private final Context mContext;
    /**
     * Holds the loaded ad from onAdLoaded until the show has started.
     */
    private AdManagerInterstitialAd mInterstitial;
    /**
     * Takes priority over the ad_content_mapping resource when it is non-empty.
     */
    private String mContentUrl;
    private InterstitialListener mListener;
    private InterstitialHelper interstitialHelper;

    /**
     * The shared helper is marked running when a load starts (displayInterstitial). Only a load
     * failure, a show failure or a dismissal clears it.
     */
    public Interstitial(Context context, String unitId) {
        mUnitId = unitId;
        mContext = context;
        // Every Interstitial object shares this one helper, so the running flag covers all of them
        // together.
        interstitialHelper = InterstitialHelper.getInstance();
    }

    public void setListener(InterstitialListener listener) {
        // A null listener is ignored and the previous one stays, so a listener cannot be cleared
        // this way.
        if (listener != null) {
            mListener = listener;
        }
    }

    public void setContentUrl(String contentURL) {
        mContentUrl = contentURL;
    }

    /**
     * Applies no throttle of its own; callers that want the delay go through the Activity
     * overloads or check canDisplay or isAvailableToDisplay first.
     */
    public void displayInterstitial() {
        interstitialHelper.setAdInstanceRunning(true);

        logInterstitialDisplayTimeInterval();

        AdManagerAdRequest.Builder requestBuilder = new AdManagerAdRequest.Builder();
        String contentUrl = "";
        if (mContentUrl != null && !mContentUrl.isEmpty()) {
            contentUrl = mContentUrl;
        } else {
            // With no explicit content URL the resource value is used, and an empty value leaves
            // the request without a content URL.
            contentUrl = AppResources.getInstance(mContext).getValueFromAndroid("ad_content_mapping");
        }
        if (!contentUrl.isEmpty()) {
            requestBuilder.setContentUrl(contentUrl);
        }
        AdManagerAdRequest adRequest = requestBuilder.build();
        // The load finishes asynchronously, and exactly one of the two callbacks below ends it.
        AdManagerInterstitialAd.load(mContext, mUnitId, adRequest, new AdManagerInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);

                mInterstitial = interstitialAd;
                // The content callback is attached before the show starts, so every show event
                // reaches it. mContext must be an Activity, otherwise this cast throws.
                mInterstitial.setFullScreenContentCallback(mFullScreenContentCallback);
                mInterstitial.show((Activity) mContext);

                // The listener hears onAdLoaded only after show has been requested, so show events
                // may reach it first.
                if (mListener != null) {
                    mListener.onAdLoaded(interstitialAd);
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Clearing the flag here lets a new load begin, because no show callback will
                // follow a failed load.
                interstitialHelper.setAdInstanceRunning(false);

                if (mListener != null) {
                    mListener.onAdFailedToLoad(loadAdError);
                }

            }
        });
    }

    /**
     * This methods displays how frequently interstitial
     * displays and the interval between request.
     */
    private void logInterstitialDisplayTimeInterval() {
        Preferences preferences = new Preferences(mContext);
        long lastDisplayTime = preferences.getLongJvm(LAST_DISPLAY_TIME, 0);
        // The resource is in milliseconds; 30000, for example, is logged as 30 seconds.
        int delay = mContext.getResources().getInteger(R.integer.ads_interstitial_delay);

        Log.d("ADS_TIME_DIFF", "Ads interval: " + (delay / 1000) + " seconds");
        if (lastDisplayTime == 0) {
            Log.d("ADS_TIME_DIFF", "Launch first interstitial");
        } else {
            Log.d("ADS_TIME_DIFF", "Launch interstitial request after: " + (System.currentTimeMillis() - lastDisplayTime) / 1000 + " seconds");
        }

    }

    /**
     * This method displays the interstitial if the display delay
     * has passed, otherwise it finishes the passed activity.
     *
     * @param fromActivity current activity
     */
    public void displayInterstitial(Activity fromActivity) {
        // When the delay has not passed, the given activity is finished instead of loading an ad.
        if (canShow()) {
            displayInterstitial();
        } else {
            fromActivity.finish();
        }
    }

    /**
     * This method displays the interstitial if the display delay
     * has passed, otherwise it finishes the passed activity when
     * finishOnFail is true.
     *
     * @param fromActivity current activity
     * @param finishOnFail finish current activity, if the
     *                     interstitial can not be shown yet.
     */
    public void displayInterstitial(Activity fromActivity, Boolean finishOnFail) {
        if (canShow()) {
            displayInterstitial();
        } else if (finishOnFail) {
            fromActivity.finish();

        }
    }

    /**
     * This method returns whether the configured delay has
     * passed since the last interstitial display.
     *
     * @return interstitial can be shown or not
     */
    private boolean canShow() {
        // With a delay resource of 60000 the delay is 60 s. A last display at 1000000 ms and now
        // at 1059999 ms gives 59 s, so false; at 1060000 ms it gives 60 s, so true. A stored time
        // in the future also gives false, and 0 (never recorded) gives true.
        long currentTime = System.currentTimeMillis();
        long delay = mContext.getResources().getInteger(R.integer.ads_interstitial_delay) / 1000;
        Preferences preferences = new Preferences(mContext);
        long lastDisplayTime = preferences.getLongJvm(LAST_DISPLAY_TIME, 0);
        if (lastDisplayTime == 0) {
            return true;
        } else {
            return lastDisplayTime < currentTime && ((currentTime - lastDisplayTime) / 1000) >= (delay);
        }
    }

    /**
     * This method is to check if it is available to display or not.
     *
     * @return interstitial is display able or not
     */
    public boolean isAvailableToDisplay() {
        return isAvailableToDisplay(INTERSTITIAL_DISPLAY_EVERY_TWELVE_HOURS);
    }

    /**
     * This method is to check if it is available to display for {@param displayEveryHour} or not.
     *
     * @param displayEveryHour interstitial displays every hour
     * @return interstitial is display able or not
     */
    public boolean isAvailableToDisplay(int displayEveryHour) {
        // Returns true and stores the current second only when the interval has passed, so a
        // second call right after a true result returns false. The difference is cut to whole
        // hours: with 12, 11 h 59 min gives 0 and false, while 24 h gives 2 and true. A
        // displayEveryHour of 0 throws ArithmeticException on the division.
        boolean result = false;
        Time currentTime = new Time();
        currentTime.setToNow();
        // Time.toMillis(false) divided by 1000 gives seconds, the same unit
        // INTERSTITIAL_DISPLAY_TIME is stored in.
        long now = currentTime.toMillis(false) / 1000;
        /*
         * We will allow Interstitial to appear only after 10 days.
         */
        if (isInterstitialEnable(10)) {
            Preferences preferences = new Preferences(mContext);
            long lastDisplayTime = preferences.getLongJvm(INTERSTITIAL_DISPLAY_TIME, 0);

            if (lastDisplayTime == 0) {
                result = true;
            } else {
                if (lastDisplayTime < now) {
                    long timeDiff = now - lastDisplayTime;

                    // Time difference in hours
                    long hour = timeDiff / 60 / 60;

                    if (hour / displayEveryHour >= 1) {
                        result = true;
                    }
                }
            }
            if (result) {
                preferences.putLong(INTERSTITIAL_DISPLAY_TIME, now);
            }
            return result;
        }
        return result;
    }

    /**
     * This method is to check if it is available to display.
     *
     * @return interstitial is display able or not
     */
    public boolean isInterstitialEnable(int daysToEnable) {
        // The first call ever only stores the current second and returns false. After that it
        // returns true once the whole days reach daysToEnable: with 10, 864000 s elapsed gives 10
        // and true, while 863999 s gives 9 and false. A stored time in the future stays false.
        boolean result = false;
        // Days after we want to be able to show the Interstitial Ad
        Time currentTime = new Time();
        currentTime.setToNow();
        long now = currentTime.toMillis(false) / 1000;
        Preferences preferences = new Preferences(mContext);

        long installationTime = preferences.getLongJvm(INTERSTITIAL_INSTALLATION_TIME, 0);

        if (installationTime == 0) {
            preferences.putLong(INTERSTITIAL_INSTALLATION_TIME, now);
        } else {
            if (installationTime < now) {
                long timeDiff = now - installationTime;

                // Time difference in days
                long days = timeDiff / 60 / 60 / 24;

                if (days >= daysToEnable) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * This method is to count activity
     *
     * @param context instance of the context
     * @return The current page view count
     */
    public static int activityCount(Context context) {
        // Increments and saves the stored counter, then returns the new value, so the first call
        // after a reset returns 1.
        Preferences preferences = new Preferences(context);
        int counter = preferences.getIntJvm(INTERSTITIAL_ACTIVITY_COUNT, 0);
        counter++;
        preferences.putInt(INTERSTITIAL_ACTIVITY_COUNT, counter);
        return counter;
    }

    public static void resetActivityCount(Context context) {
        (new Preferences(context)).putInt(INTERSTITIAL_ACTIVITY_COUNT, 0);
    }

    /**
     * Sets the reference point for canShow and canDisplay; with the time overload the caller
     * supplies milliseconds.
     */
    public static void setDisplayTime(Context context) {
        (new Preferences(context)).putLong(LAST_DISPLAY_TIME, System.currentTimeMillis());
    }

    public static void setDisplayTime(Context context, long time) {
        (new Preferences(context)).putLong(LAST_DISPLAY_TIME, time);
    }

    /**
     * Returns 0 when no display has been recorded.
     */
    public static Long getDisplayTime(Context context) {
        return (new Preferences(context)).getLongJvm(LAST_DISPLAY_TIME, 0);
    }

    /**
     * Compares milliseconds directly with a strict greater-than, unlike canShow's whole seconds
     * and greater-or-equal. With a delay of 60000, exactly 60000 ms elapsed gives false. A
     * never-recorded time of 0 makes the difference huge, so the result is true.
     */
    public static boolean canDisplay(Context context) {
        int delay = context.getResources().getInteger(R.integer.ads_interstitial_delay);
        return (System.currentTimeMillis() - getDisplayTime(context)) > delay;
    }

    public boolean isEnableCustomTracking() {
        return mEnableCustomTracking;
    }

    public void setEnableCustomTracking(boolean enableCustomTracking) {
        mEnableCustomTracking = enableCustomTracking;
    }

    /**
     * Turns a request error code into the reason text sent to analytics; any other code becomes
     * "Unknown error".
     */
    private String getErrorReason(int errorCode) {
        String errorReason = "";
        switch (errorCode) {
            case AdManagerAdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "Internal error";
                break;
            case AdManagerAdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "Invalid request";
                break;
            case AdManagerAdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "Network Error";
                break;
            case AdManagerAdRequest.ERROR_CODE_NO_FILL:
                errorReason = "No fill";
                break;
            default:
                errorReason = "Unknown error";
        }
        return errorReason;
    }

    /**
     * Each handler logs to Firebase unless custom tracking is enabled. The listener call sits in
     * finally, so the listener is still notified when logging throws.
     */
    private FullScreenContentCallback mFullScreenContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            // A failed show ends the attempt, so the shared flag is cleared for the next load.
            interstitialHelper.setAdInstanceRunning(false);

            if (!mEnableCustomTracking) {
                try {
                    FirebaseSalemAnalytics.getInstance(mContext).logAdError(ConstantsKt.AD_INTERSTITIAL, "", "FailedToShowFullScreenContent", getErrorReason(adError.getCode()));
                } catch (SalemAnalyticsParamException e) {
                    e.printStackTrace();
                } finally {
                    if (mListener != null) {
                        mListener.onAdFailedToShowFullScreenContent(adError);
                    }
                }

            } else {
                if (mListener != null) {
                    mListener.onAdFailedToShowFullScreenContent(adError);
                }
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            // The ad object is dropped once showing starts, but the running flag stays set until
            // dismissal or failure.
            mInterstitial = null;
            if (!mEnableCustomTracking) {
                try {
                    FirebaseSalemAnalytics.getInstance(mContext).logAd(ConstantsKt.AD_INTERSTITIAL, "", "ShowedFullScreenContent");
                } catch (SalemAnalyticsParamException e) {
                    e.printStackTrace();
                } finally {
                    if (mListener != null) {
                        mListener.onAdShowedFullScreenContent();
                    }
                }
            } else {
                if (mListener != null) {
                    mListener.onAdShowedFullScreenContent();
                }
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            // Dismissal is the normal end of a shown ad and clears the shared flag.
            interstitialHelper.setAdInstanceRunning(false);
            if (!mEnableCustomTracking) {
                try {
                    FirebaseSalemAnalytics.getInstance(mContext).logAd(ConstantsKt.AD_INTERSTITIAL, "", "DismissedFullScreenContent");
                } catch (SalemAnalyticsParamException e) {
                    e.printStackTrace();
                } finally {
                    if (mListener != null) {
                        mListener.onAdDismissedFullScreenContent();
                    }
                }
            } else {
                if (mListener != null) {
                    mListener.onAdDismissedFullScreenContent();
                }
            }
        }

        // Impressions reach neither analytics nor the listener.
        @Override
        public void onAdImpression() {
            super.onAdImpression();
        }
    };

    /**
     * Mirrors the load and show callbacks. onAdLoaded comes after the show has been requested, and
     * onAdFailedToLoad comes with the running flag already cleared.
     */
    public interface InterstitialListener {
        void onAdFailedToShowFullScreenContent(@NonNull AdError adError);

        void onAdFailedToLoad(@NonNull LoadAdError loadAdError);

        void onAdShowedFullScreenContent();

        void onAdDismissedFullScreenContent();

        void onAdLoaded(AdManagerInterstitialAd interstitialAd);
    }
}
