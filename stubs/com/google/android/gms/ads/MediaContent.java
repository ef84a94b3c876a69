/* Stand-in for Google Mobile Ads (its API is not served here): no ad is ever served; every load ends in onAdFailedToLoad (no fill). */
package com.google.android.gms.ads;

public interface MediaContent {
    boolean hasVideoContent();
    float getAspectRatio();
    float getDuration();
    VideoController getVideoController();
}
