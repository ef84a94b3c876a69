/* Stand-in for Google Mobile Ads (its API is not served here): no ad is ever served; every load ends in onAdFailedToLoad (no fill). */
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public abstract class AdManagerInterstitialAd {
    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            AdManagerInterstitialAdLoadCallback callback) {
        AdRequest.postNoFill(callback::onAdFailedToLoad);
    }

    public abstract void show(Activity activity);

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);
}
