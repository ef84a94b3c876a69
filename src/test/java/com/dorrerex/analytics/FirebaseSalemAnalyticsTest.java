/*
 * Checks FirebaseSalemAnalytics through the log lines Robolectric captures under the
 * FirebaseAnalytics tag. An event and an ad entry must appear in them, and an ad type outside the
 * known constants must throw SalemAnalyticsParamException.
 */
package com.dorrerex.analytics;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import bellanix.dailybible.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppTestRunner.class)
public class FirebaseSalemAnalyticsTest {

    private boolean logged(String text) {
        // Matches any captured message under the tag that contains the text, so a name inside a
        // longer message also counts.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void logsEventsAndAds() throws Exception {
        FirebaseSalemAnalytics analytics = FirebaseSalemAnalytics.getInstance(RuntimeEnvironment.getApplication());
        Bundle params = new Bundle();
        params.putString("Status", "opened");
        analytics.logEvent("DailyVerse_Share", params);
        assertTrue(logged("DailyVerse_Share"));
        analytics.logAd(ConstantsKt.AD_BANNER_300x250, "Search", "Received");
        assertTrue(logged("Ad_Banner") && logged("300x250"));
    }

    @Test(expected = SalemAnalyticsParamException.class)
    public void rejectsAnUnknownAdType() throws Exception {
        FirebaseSalemAnalytics.getInstance(RuntimeEnvironment.getApplication()).logAd(42, "Search", "Received");
    }
}
