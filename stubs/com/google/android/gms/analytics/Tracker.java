/* Stand-in for Google Analytics' Tracker (gms.analytics, not served here): logs each hit to android.util.Log. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String name;
    private String screenName;

    Tracker(String name) { this.name = name; }

    public void setScreenName(String screenName) { this.screenName = screenName; }

    public void send(Map<String, String> hit) {
        Log.i("GoogleAnalytics", name + " screen=" + screenName + " " + hit);
    }
}
