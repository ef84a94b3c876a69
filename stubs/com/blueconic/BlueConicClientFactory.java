/* Stand-in for the BlueConic client factory (not served here): one logging client per process. */
package com.blueconic;

import android.content.Context;

public final class BlueConicClientFactory {
    private static BlueConicClient client;

    public static synchronized BlueConicClient getInstance(Context context) {
        if (client == null) client = new BlueConicClient();
        return client;
    }
}
