/* Stand-in for Google Mobile Ads (its API is not served here): no ad is ever served; every load ends in onAdFailedToLoad (no fill). */
package com.google.android.gms.ads.nativead;

public final class NativeAdOptions {
    public static final int NATIVE_MEDIA_ASPECT_RATIO_SQUARE = 4;

    private NativeAdOptions() {}

    public static final class Builder {
        public Builder setMediaAspectRatio(int mediaAspectRatio) { return this; }

        public NativeAdOptions build() { return new NativeAdOptions(); }
    }
}
