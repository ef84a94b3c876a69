/*
 * Callers pass an event tag and optional string parameters to the static methods, which forward
 * them to sAnalytics; the Firebase implementation copies the parameters into a Bundle and logs
 * them. Starting a timed event records its start time per tag, and ending it logs a second event,
 * named with an _end suffix, carrying the elapsed milliseconds.
 */
package bellanix.dailybible.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Static entry point of the older screens' analytics: events go to Firebase Analytics through an IAnalytics;
 * an event tracked with isReset (a timed event) is logged again with its duration by trackEventEnd.
 */
public final class Analytics {
	/**
	 * Package-visible and not final, so code in this package can swap in another IAnalytics.
	 */
	static IAnalytics sAnalytics = new FirebaseEvents();

	private Analytics() {
	}

	public static void trackEvent(String tag, Map<String, String> parameters, boolean isReset) {
		sAnalytics.trackEvent(tag, parameters, isReset);
	}

	public static void trackEventEnd(String tag) {
		sAnalytics.trackEventEnd(tag);
	}

	static class FirebaseEvents implements IAnalytics {
		/**
		 * Start times of open timed events keyed by tag; starting the same tag twice keeps only
		 * the later time.
		 */
		private final Map<String, Long> mStarts = new HashMap<>();
		private FirebaseAnalytics mFirebase;

		private FirebaseAnalytics firebase() {
			// Built on first use from the default FirebaseApp unless trackStartSession already set
			// it; getInstance throws IllegalStateException when no FirebaseApp exists, which both
			// logging calls catch.
			if (mFirebase == null) {
				mFirebase = FirebaseAnalytics.getInstance(FirebaseApp.getInstance().getApplicationContext());
			}
			return mFirebase;
		}

		@Override
		public void trackStartSession(Context context) {
			mFirebase = FirebaseAnalytics.getInstance(context);
		}

		@Override
		public void trackEvent(String tag, boolean isReset) {
			trackEvent(tag, null, isReset);
		}

		@Override
		public void trackEvent(String tag, Map<String, String> parameters, boolean isReset) {
			Bundle bundle = new Bundle();
			if (parameters != null) {
				for (Map.Entry<String, String> e : parameters.entrySet()) bundle.putString(e.getKey(), e.getValue());
			}
			if (isReset) mStarts.put(tag, System.currentTimeMillis());
			try {
				firebase().logEvent(tag, bundle);
			} catch (IllegalStateException e) {
				e.printStackTrace();   // no FirebaseApp in this process
			}
		}

		@Override
		public void trackEventEnd(String tag) {
			// remove lets each start be used once: an end with no start, or a second end, logs
			// nothing. Example: started at 10000 ms and ended at 13500 ms logs tag_end with value
			// 3500.
			Long start = mStarts.remove(tag);
			if (start == null) return;
			Bundle bundle = new Bundle();
			bundle.putLong(FirebaseAnalytics.Param.VALUE, System.currentTimeMillis() - start);
			try {
				firebase().logEvent(tag + "_end", bundle);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void trackEndSession(Context context) {
			mStarts.clear();
		}
	}
}
