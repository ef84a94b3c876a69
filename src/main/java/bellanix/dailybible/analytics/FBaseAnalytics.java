/*
 * Wraps Firebase Analytics to log one event named by key, with value as the item name parameter
 * and count as the value parameter.
 */
package bellanix.dailybible.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FBaseAnalytics {
	private FirebaseAnalytics mFirebaseAnalytics;
	private Context mContext;

	public FBaseAnalytics(Context context) {
		mContext = context;
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
	}


	public void sendEvent(String key, String value, Long count) {
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, value);
		// count is unboxed here, so a null count throws NullPointerException.
		bundle.putLong(FirebaseAnalytics.Param.VALUE, count);
		mFirebaseAnalytics.logEvent(key, bundle);
	}
}
