/*
 * Immutable analytics event row: category, action, label, a numeric value and whether it was sent,
 * plus the database id once it has been read back.
 */
package com.dorrerex.analytics.model;

/**
 * An analytics event kept offline until it is sent.
 */
public class Event {
    private final int mID;
    private final String mCategory;
    private final String mAction;
    private final String mLabel;
    private final long mValue;
    private final boolean mSynced;

    /**
     * For new events the id is 0, since DatabaseHandler.addEvent ignores it and SQLite assigns
     * one.
     */
    public Event(String category, String action, String label, long value, boolean synced) {
        this(0, category, action, label, value, synced);
    }

    /**
     * Used by DatabaseHandler.getEvents with the stored row id.
     */
    public Event(int id, String category, String action, String label, long value, boolean synced) {
        mID = id;
        mCategory = category;
        mAction = action;
        mLabel = label;
        mValue = value;
        mSynced = synced;
    }

    public int getID() { return mID; }

    public String getCategory() { return mCategory; }

    public String getAction() { return mAction; }

    public String getLabel() { return mLabel; }

    public long getValue() { return mValue; }

    public boolean isSynced() { return mSynced; }
}
