package bellanix.dailybible.util;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

/**
 * Loads a banner into an ad view of the old screens.
 */
public class Ads {

	public static void displayAds(AdManagerAdView adView) {
		if (adView != null)
			adView.loadAd(new AdManagerAdRequest.Builder().build());
	}
}
