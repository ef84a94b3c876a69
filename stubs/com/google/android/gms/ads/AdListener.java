/* Stand-in for Google Mobile Ads (its API is not served here): no ad is ever served; every load ends in onAdFailedToLoad (no fill). */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {}
    public void onAdFailedToLoad(LoadAdError loadAdError) {}
    public void onAdOpened() {}
    public void onAdLoaded() {}
    public void onAdClicked() {}
    public void onAdImpression() {}
}
