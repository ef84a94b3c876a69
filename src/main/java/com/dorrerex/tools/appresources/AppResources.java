package com.dorrerex.tools.appresources;

import android.content.Context;

/**
 * Reads the app's string resources by name, so a library can use a value that only the app defines.
 */
public class AppResources {
    private static AppResources sInstance;
    private final Context mContext;

    private AppResources(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized AppResources getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppResources(context);
        }
        return sInstance;
    }

    /** The app's string resource of this name, or "" when it has none. */
    public String getValueFromAndroid(String name) {
        int id = mContext.getResources().getIdentifier(name, "string", mContext.getPackageName());
        return id == 0 ? "" : mContext.getString(id);
    }
}
