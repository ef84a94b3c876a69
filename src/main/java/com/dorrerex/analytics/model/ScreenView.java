/*
 * Immutable screen view row holding its name, its sent flag and its database id.
 */
package com.dorrerex.analytics.model;

/**
 * A screen view kept offline until it is sent.
 */
public class ScreenView {
    private final int mID;
    private final String mScreenName;
    private final boolean mSynced;

    /**
     * The id is 0 until the view is stored; addScreenView ignores it and SQLite assigns the real
     * one.
     */
    public ScreenView(String screenName, boolean synced) {
        this(0, screenName, synced);
    }

    public ScreenView(int id, String screenName, boolean synced) {
        mID = id;
        mScreenName = screenName;
        mSynced = synced;
    }

    public int getID() { return mID; }

    public String getScreenName() { return mScreenName; }

    public boolean isSynced() { return mSynced; }
}
