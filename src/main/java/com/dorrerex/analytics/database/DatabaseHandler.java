/*
 * Stores analytics events and screen views in a local SQLite database. Rows are added with a
 * synced flag and read back by that flag in insertion order. They are later flagged through their
 * row id, so the id each returned object carries is what updateEvent and updateScreenView expect.
 */
package com.dorrerex.analytics.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorrerex.analytics.model.Event;
import com.dorrerex.analytics.model.ScreenView;

import java.util.ArrayList;

/**
 * Keeps the events and screen views tracked while offline, with a flag telling whether each was sent.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "salem_analytics.db";
    /**
     * Raising this version makes onUpgrade drop both tables, losing every stored row, sent or not.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_EVENTS = "events";
    private static final String TABLE_SCREEN_VIEWS = "screen_views";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters because getEvents reads by position: id 0, category 1, action 2,
        // label 3, value 4, synced 5.
        db.execSQL("CREATE TABLE " + TABLE_EVENTS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, category TEXT, action TEXT,"
                + " label TEXT, value INTEGER, synced INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_SCREEN_VIEWS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, screen_name TEXT,"
                + " synced INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCREEN_VIEWS);
        onCreate(db);
    }

    /**
     * The id column is left out, so SQLite assigns the next AUTOINCREMENT value and the event's
     * own id is ignored.
     */
    public void addEvent(Event event) {
        ContentValues values = new ContentValues();
        values.put("category", event.getCategory());
        values.put("action", event.getAction());
        values.put("label", event.getLabel());
        values.put("value", event.getValue());
        // The flag is stored as 1 or 0, the same values the queries filter by.
        values.put("synced", event.isSynced() ? 1 : 0);
        getWritableDatabase().insert(TABLE_EVENTS, null, values);
    }

    public void addScreenView(ScreenView screenView) {
        ContentValues values = new ContentValues();
        values.put("screen_name", screenView.getScreenName());
        values.put("synced", screenView.isSynced() ? 1 : 0);
        getWritableDatabase().insert(TABLE_SCREEN_VIEWS, null, values);
    }

    public ArrayList<Event> getEvents(boolean synced) {
        ArrayList<Event> events = new ArrayList<>();
        // Reads all columns of the rows matching the flag, ordered by id so older rows come first;
        // try-with-resources closes the cursor.
        try (Cursor c = getReadableDatabase().query(TABLE_EVENTS, null, "synced = ?",
                new String[]{synced ? "1" : "0"}, null, null, "id")) {
            while (c.moveToNext()) {
                events.add(new Event(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getLong(4),
                        c.getInt(5) == 1));
            }
        }
        return events;
    }

    public ArrayList<ScreenView> getScreenViews(boolean synced) {
        ArrayList<ScreenView> screenViews = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE_SCREEN_VIEWS, null, "synced = ?",
                new String[]{synced ? "1" : "0"}, null, null, "id")) {
            while (c.moveToNext()) {
                // Positions follow onCreate: id 0, screen_name 1, synced 2.
                screenViews.add(new ScreenView(c.getInt(0), c.getString(1), c.getInt(2) == 1));
            }
        }
        return screenViews;
    }

    public void updateEvent(int id, boolean synced) {
        setSynced(TABLE_EVENTS, id, synced);
    }

    public void updateScreenView(int id, boolean synced) {
        setSynced(TABLE_SCREEN_VIEWS, id, synced);
    }

    /**
     * Shared by both update methods; an id with no row updates nothing and raises no error.
     */
    private void setSynced(String table, int id, boolean synced) {
        ContentValues values = new ContentValues();
        values.put("synced", synced ? 1 : 0);
        getWritableDatabase().update(table, values, "id = ?", new String[]{String.valueOf(id)});
    }
}
