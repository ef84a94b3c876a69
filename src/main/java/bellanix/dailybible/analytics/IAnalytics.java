/*
 * Declares session start and end tracking and named events, optionally with string parameters, a
 * reset flag and an end marker.
 */
package bellanix.dailybible.analytics;

import android.content.Context;

import java.util.Map;

public interface IAnalytics {
	void trackStartSession(Context context);
	void trackEvent(String tag, boolean isReset);
	void trackEvent(String tag, Map<String,String> parameters, boolean isReset);
	void trackEventEnd(String tag);
	void trackEndSession(Context context);
}
