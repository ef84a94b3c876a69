/* Stand-in for Google Mobile Ads (its API is not served here): no ad is ever served; every load ends in onAdFailedToLoad (no fill). */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdFailedToShowFullScreenContent(AdError adError) {}
    public void onAdShowedFullScreenContent() {}
    public void onAdDismissedFullScreenContent() {}
    public void onAdImpression() {}
}
