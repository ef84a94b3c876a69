/*
 * Wraps a BlueConic client to record page views and profile values. Two cached trackers are kept.
 * One is tied to an Activity and is replaced whenever a different Activity is passed; the other is
 * tied to the Application and is created once. Page names have their whitespace runs turned into
 * underscores before being sent as a PAGEVIEW event.
 */
package com.dorrerex.analytics;

import android.app.Activity;
import android.app.Application;

import com.blueconic.BlueConicClient;
import com.blueconic.BlueConicClientFactory;

import java.util.HashMap;
import java.util.Map;

public class BlueConicTracker {
    private BlueConicClient myBlueConicClient;
    private static BlueConicTracker sInstance;
    private static BlueConicTracker sInstanceApplication;
    private Activity mActivityContext;
    private Application mApplicationContext;
    /**
     * Profile key for the user's email, meant as the key argument of logProperty.
     */
    public static String EMAIL_PROPERTY = "email";

    private BlueConicTracker(Activity ctx)
    {
        mActivityContext = ctx;
        myBlueConicClient = BlueConicClientFactory.getInstance(mActivityContext);
    }

    private BlueConicTracker(Application ctx)
    {
        mApplicationContext = ctx;
        myBlueConicClient = BlueConicClientFactory.getInstance(mApplicationContext);
    }

    public static BlueConicTracker getInstance(Activity ctx)
    {
        // A new screen gets a tracker bound to it, so a finished activity is not kept or reused.
        if(sInstance == null || sInstance.mActivityContext != ctx)
        {
            sInstance = new BlueConicTracker(ctx);
        }
        return sInstance;
    }

    public static BlueConicTracker getInstance(Application ctx)
    {
        // Only the first Application passed is used; later ones are ignored.
        if(sInstanceApplication == null)
        {
            sInstanceApplication = new BlueConicTracker(ctx);
        }
        return sInstanceApplication;
    }

    public BlueConicClient getClient()
    {
        return myBlueConicClient;
    }

    public void logPageView(String pageName)
    {
        String canonicalPageName = getCanonicalString(pageName);
        Map<String, String> map = new HashMap<String, String>();
        map.put("screenName", canonicalPageName);
        myBlueConicClient.createEvent("PAGEVIEW", map);
    }

    public void logProperty(String key, String value)
    {
        myBlueConicClient.setProfileValue(key, value);
    }

    private String getCanonicalString(String pageName)
    {
        // Example: "Daily  Verse\tPage" becomes "Daily_Verse_Page"; a null pageName throws
        // NullPointerException.
        return pageName.replaceAll("\\s+", "_");
    }
}
