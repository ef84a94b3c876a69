package com.dorrerex.ads;

/**
 * This is a InterstitialHelper class which is a helper class for maintaining Admob InterstitialAd instance
 */

public class InterstitialHelper {

    private static InterstitialHelper sInstance;
    private static final Object sLock = new Object();
    private boolean isAdInstanceRunning = false;


    private InterstitialHelper() {
    }

    public boolean isAdInstanceRunning() {
        return isAdInstanceRunning;
    }

    public void setAdInstanceRunning(boolean adInstanceRunning) {
        isAdInstanceRunning = adInstanceRunning;
    }

    /**
     * Creation is guarded by sLock, so only one instance is ever made. Reads and writes of
     * isAdInstanceRunning have no lock.
     */
    public static InterstitialHelper getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new InterstitialHelper();
            }
        }

        return sInstance;
    }

}
