/*
 * Banner ad container that wraps one AdManagerAdView, sets its unit id and fixed size from XML
 * attributes or constructor arguments, and loads it with an AdManagerAdRequest. setupAds attaches
 * an AdListener that passes each ad event to an optional SalemAdListener and then logs it to
 * FirebaseSalemAnalytics with the size code and screen name, then calls setAdRequest to start the
 * load. The XML constructor starts loading right away, while the programmatic constructor leaves
 * that to loadAd. resume and refreshAd reload through setAdRequest, which fills in size and unit
 * id only where the ad view has none.
 */
package com.dorrerex.ads;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.dorrerex.analytics.ConstantsKt;
import com.dorrerex.analytics.FirebaseSalemAnalytics;
import com.dorrerex.analytics.SalemAnalyticsParamException;
import com.dorrerex.tools.appresources.AppResources;

public class SalemAdsView extends LinearLayout {
    private static final String TAG = "LOCAL_ADS";
    private Context mContext;

    private String mAdUnitId;
    private String mAdSize;
    private String mScreenName;
    /**
     * Analytics size code, computed once in each constructor; setAdSize changes the requested ad
     * size but never this value.
     */
    private int mAnalyticsAdSize;
    /**
     * Optional page URL sent with each request; when null or empty, setAdRequest reads the app
     * resource value instead.
     */
    private String mContentUrl;

    private LinearLayout mLayout;
    private AdManagerAdView mAdView;
    /**
     * Optional and package-private; every callback checks it for null, so events that arrive
     * before setSalemAdListener reach only analytics.
     */
    SalemAdListener mListener;
    private FirebaseSalemAnalytics mAnalytics;
    private static final String CACHED_AD = "local_ad_cached";

    /**
     * Layout-inflation constructor. The adSize attribute must be present, since getAnalyticsAdSize
     * calls equalsIgnoreCase on it and a null value throws NullPointerException.
     */
    public SalemAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mAnalytics = FirebaseSalemAnalytics.getInstance(context);
        mContext = context;

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.SalemAdsView, 0, 0);
        mAdUnitId = arr.getString(R.styleable.SalemAdsView_adUnitId);
        mAdSize = arr.getString(R.styleable.SalemAdsView_adSize);
        // A missing screenName attribute becomes an empty string, so this constructor never leaves
        // the analytics screen name null.
        mScreenName = arr.getString(R.styleable.SalemAdsView_screenName) != null ? arr.getString(R.styleable.SalemAdsView_screenName) : "";
        mAnalyticsAdSize = getAnalyticsAdSize(mAdSize);

        mContentUrl = arr.getString(R.styleable.SalemAdsView_contentUrl);
        // Recycled only after every attribute has been read; the TypedArray must not be used after
        // this call.
        arr.recycle();

        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the inflater returns the root it was given, so mLayout is this
        // view itself and the ad view is added after the inflated children.
        mLayout = (LinearLayout) inflater.inflate(R.layout.view_salem_ads, this, true);

        mAdView = new AdManagerAdView(context);
        mLayout.addView(mAdView);

        // Loading starts during construction, so values passed to the setters later apply only on
        // the next loadAd or refresh.
        setupAds();
    }

    /**
     * Programmatic constructor: unlike the XML one it does not load, so callers must call loadAd.
     * mScreenName and mContentUrl stay null until their setters run, and adSize must be non-null
     * for the same equalsIgnoreCase reason.
     */
    public SalemAdsView(Context context, String adUnitId, String adSize) {
        super(context, null);

        mAnalytics = FirebaseSalemAnalytics.getInstance(context);
        mContext = context;
        mAdUnitId = adUnitId;
        mAdSize = adSize;
        mAnalyticsAdSize = getAnalyticsAdSize(adSize);

        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayout = (LinearLayout) inflater.inflate(R.layout.view_salem_ads, this, true);

        mAdView = new AdManagerAdView(context);
        mLayout.addView(mAdView);
    }

    public void setSalemAdListener(SalemAdListener listener){
        this.mListener = listener;
    }

    // Analytics size code: AD_BANNER_300x250 for MEDIUM_RECTANGLE, AD_BANNER_320x50 otherwise
    private int getAnalyticsAdSize(String adSizeString){
        // Any value other than MEDIUM_RECTANGLE, including an unknown one, counts as the 320x50
        // code.
        if(adSizeString.equalsIgnoreCase("MEDIUM_RECTANGLE"))
            return ConstantsKt.AD_BANNER_300x250;
        else
            return ConstantsKt.AD_BANNER_320x50;
    }

    private void setupAds() {
        // Each callback calls super, forwards to mListener if set, then logs a status string;
        // SalemAnalyticsParamException is caught and printed so a rejected analytics parameter
        // never escapes the ad SDK callback.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if(mListener != null) mListener.onAdClosed();

                try {
                    mAnalytics.logAd(mAnalyticsAdSize, mScreenName, "Closed");
                } catch (SalemAnalyticsParamException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                if(mListener != null) mListener.onAdFailedToLoad(loadAdError);

                try {
                    // Failures go through logAdError with the reason text SalemAdUtils derives
                    // from the numeric error code, rather than through logAd.
                    mAnalytics.logAdError(mAnalyticsAdSize, mScreenName,
                            "Failed",
                            SalemAdUtils.getErrorReason(loadAdError.getCode()));
                } catch (SalemAnalyticsParamException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if(mListener != null) mListener.onAdOpened();

                try {
                    mAnalytics.logAd(mAnalyticsAdSize, mScreenName, "Opened");
                } catch (SalemAnalyticsParamException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if(mListener != null) mListener.onAdLoaded();

                if (mAnalytics != null) {
                    try {
                        mAnalytics.logAd(mAnalyticsAdSize, mScreenName, "Received");
                    } catch (SalemAnalyticsParamException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if(mListener != null) mListener.onAdClicked();

                try {
                    mAnalytics.logAd(mAnalyticsAdSize, mScreenName, "Clicked");
                } catch (SalemAnalyticsParamException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if(mListener != null) mListener.onAdImpression();

                if (mAnalytics != null) {
                    try {
                        mAnalytics.logAd(mAnalyticsAdSize, mScreenName, "Impression");
                    } catch (SalemAnalyticsParamException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // Unit id and sizes are set before the listener and the request so that setAdRequest finds
        // them already present. The ad view takes its unit id only once (a second set throws), so
        // a view that already holds one keeps it.
        if (mAdView.getAdUnitId() == null || mAdView.getAdUnitId().isEmpty()) mAdView.setAdUnitId(mAdUnitId);
        // Sizes are applied again from the current mAdSize on every setupAds, so a setAdSize
        // change takes effect on the next loadAd.
        mAdView.setAdSizes(getAdViewSize());
        mAdView.setAdListener(adListener);
        setAdRequest();
    }

    /**
     * Matches the size name without regard to case: "medium_rectangle" gives 300x250, "Banner"
     * gives 320x50, and any other non-null string falls through to 1x1.
     */
    private AdSize getAdViewSize() {
        if (mAdSize.equalsIgnoreCase("MEDIUM_RECTANGLE")){
            int width = 300;
            int height = 250;
            return new AdSize(width, height);
        }
        else if (mAdSize.equalsIgnoreCase("BANNER")) {
            int width = 320;
            int height = 50;
            return new AdSize(width, height);
        }
        else{
            int width = 1;
            int height = 1;
            return new AdSize(width, height);
        }
    }

    private void setAdRequest() {
        // Sets a size only when the view has none, so refreshAd and resume keep the size setupAds
        // last applied, even after setAdSize.
        if (mAdView.getAdSize() == null) mAdView.setAdSizes(getAdViewSize());
        try {
            if (mAdView.getAdUnitId() == null || (mAdView.getAdUnitId() != null && mAdView.getAdUnitId().isEmpty()))
                mAdView.setAdUnitId(mAdUnitId);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // If the view rejects the unit id, no request is built and no load happens.
            return;
        }

        AdManagerAdRequest.Builder adRequest = new AdManagerAdRequest.Builder();

        // Fall back to the app-wide content mapping when no content URL was set
        String contentUrl = mContentUrl != null && !mContentUrl.isEmpty() ? mContentUrl : AppResources.getInstance(mContext).getValueFromAndroid("ad_content_mapping");
        // An empty resolved URL leaves the content URL unset on the request instead of sending an
        // empty string.
        if(!contentUrl.isEmpty()) adRequest.setContentUrl(contentUrl);

        AdManagerAdRequest request = adRequest.build();
        // Each call starts a new load on the same view; the outcome reaches the listener set in
        // setupAds.
        mAdView.loadAd(request);
    }

    /**
     * Full path: sets the unit id if absent, applies size and a fresh listener, then requests an
     * ad.
     */
    public void loadAd(){
        setupAds();
    }

    /**
     * Takes effect only on the next loadAd, and only while the view holds no unit id yet; neither
     * loadAd nor setAdRequest replaces a unit id the view already holds.
     */
    public void setAdUnitId(String adId) { mAdUnitId = adId; }

    public void setAdSize(String adSize) {
        mAdSize = adSize;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void setContentUrl(String contentUrl) {
        mContentUrl = contentUrl;
    }

    public void pause() {
        mAdView.pause();
    }

    public void destroy() {
        mAdView.destroy();
    }

    /**
     * Resumes the view and also requests a new ad, so every resume starts a load.
     */
    public void resume() {
        mAdView.resume();
        setAdRequest();
    }

    /**
     * Reloads without applying size or listener again, unlike loadAd.
     */
    public void refreshAd(){
        setAdRequest();
    }

    private void sendEvent(String eventType) {
        Bundle params = new Bundle();
        String adType = mAdSize.equalsIgnoreCase("MEDIUM_RECTANGLE") ? "300x250" : "320x50";
        params.putString("Status", eventType);
        params.putString("Type", adType);
        params.putString("Screen", mScreenName);

        mAnalytics.logEvent("Local Ad Banner", params);
    }

    /**
     * Receives each ad event before this view logs it to analytics.
     */
    public interface SalemAdListener{
        void onAdClosed();
        void onAdFailedToLoad(LoadAdError loadAdError);
        void onAdOpened();
        void onAdLoaded();
        void onAdClicked();
        void onAdImpression();
    }

    /**
     * Queries the active network through the application context; gives false when there is no
     * active network, when it is not connected, or when any exception occurs during the query.
     */
    public boolean isConnected() {
        boolean connected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager)mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nInfo = cm.getActiveNetworkInfo();
            connected = nInfo != null && nInfo.isConnected();
        } catch(Exception e) {
        }
        return connected;
    }
}
