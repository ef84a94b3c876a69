/* Stand-in for the BlueConic client (not served here): logs what it is given to android.util.Log. */
package com.blueconic;

import android.util.Log;

import java.util.Map;

public class BlueConicClient {
    private static final String TAG = "BlueConic";

    public void createEvent(String eventType, Map<String, String> properties) {
        Log.i(TAG, "event " + eventType + " " + properties);
    }

    public void setProfileValue(String property, String value) {
        Log.i(TAG, "profile " + property + "=" + value);
    }
}
