/* Stand-in for Google Mobile Ads (its API is not served here): no ad is ever served; every load ends in onAdFailedToLoad (no fill). */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    /** Stand-in only: tells the caller of a load, on the main thread, that no ad was served. */
    public static void postNoFill(NoFill callback) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> callback.failed(
                new LoadAdError(ERROR_CODE_NO_FILL, "No ad to show.")));
    }

    public interface NoFill { void failed(LoadAdError error); }
}
