/*
 * Stores the app's data in one SQLite database: saved verses and plan rows, daily verses cached
 * per date and version, name/value metadata, downloaded items with local and remote paths, and one
 * table holding both devotions and podcasts. The nested helper creates and migrates the tables;
 * open() must run first, because every other method uses the db field it sets. Most reads and
 * writes hold Backup.DB_LOCK around the database call, and most writes then call
 * Backup.requestBackup(context). Devotion and podcast lists are synced as a whole: new ids are
 * inserted, known ids updated, and ids missing from the list deleted.
 */
package bellanix.dailybible;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;

import bellanix.dailybible.backup.Backup;
import bellanix.dailybible.model.Devotion;
import bellanix.dailybible.model.Podcast;

/**
 * One instance owns one DatabaseHelper; db stays null until open() succeeds, and cursors returned
 * by the query methods belong to the caller, who must close them.
 */
public class DBAdapter {
    /**
     * Column names shared by the generic title/data tables (DATABASE_TABLES) that insert, delete,
     * get and getAll work on.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_DATA = "data";
    public static final String KEY_ROWID = "_id";
    public static final String KEY_DATATYPE = "datatype";
    public static final String KEY_URL = "url";
    /**
     * Value written to a datatype column; putVerse writes JSON_DATATYPE only when isJson is true,
     * so any other row's datatype stays as stored or null.
     */
    public static final String HTML_DATATYPE = "html";
    public static final String JSON_DATATYPE = "json";

    private final Context context;


    /**
     * Columns of the metadata table; getMeta and putMeta treat META_KEY_NAME as the lookup key.
     */
    public  static final String META_KEY_NAME = "name";
    public  static final String META_KEY_VALUE = "value";
    public  static final String META_DV_VERSION = "version_";
    public  static final String META_DV_LAST = "last_";
	
    /**
     * Columns of the daily-verse table; rows are written keyed by date but read by date plus
     * version.
     */
    public  static final String DV_KEY_DATE = "dvdate";
    public  static final String DV_KEY_VER = "dvver";
    public  static final String DV_KEY_DATA = "data";
    public  static final String DV_KEY_DATATYPE = "datatype";

    /**
     * Columns of the downloads table, where DEV_LOCAL and DEV_URL are the two lookup keys used by
     * removeDev, updateDev and getLocal.
     */
    public  static final String DEV_TITLE = "title";
    public  static final String DEV_DES = "des";
    public  static final String DEV_LOCAL = "local";
    public  static final String DEV_URL = "remote";

    public  static final String TABLE_JSDVerse = "JSDVerse";
    public  static final String TABLE_META = "JSMET";
    public  static final String TABLE_DV = "DV";
    public  static final String TABLE_DEV = "JSDEV";
    public  static final String TABLE_DEVOTION = "Devotion";

    /**
     * Values stored in the Devotion table's type column; devotions and podcasts share that table
     * and the pair (devotionId, type) picks a row.
     */
    public static final int DEVOTION_DEVOS = 1;
    public static final int DEVOTION_PODCAST = 2;
    
    public static final String DATABASE_NAME = "BellanixDailyBible";
    
    /**
     * Passed to SQLiteOpenHelper, so raising it makes existing installs run onUpgrade with their
     * stored number and this one; onUpgrade branches on values 5 to 8.
     */
    private static final int DATABASE_VERSION = 8;

    /**
     * Index 0 has the same name as TABLE_JSDVerse and index 1 is the JSDPlan table; index 2 is
     * built by DATABASE_DEV_CREATE, not from this array.
     */
    static final String[] DATABASE_TABLES =
    {"JSDVerse",
     "JSDPlan",
     TABLE_DEV
    };

    /**
     * Adds the datatype column that the four-argument putVerse writes; DATABASE_DV_CREATE leaves
     * it out, so onCreate and onUpgrade both run this.
     */
    private static final String ALTER_DV_TABLE = "ALTER TABLE DV ADD COLUMN datatype text";

    /**
     * Creates the saved-verse table with a url column but no datatype column;
     * ALTER_JSDVerse_TABLE2 adds datatype afterwards.
     */
    private static final String DATABASE_CREATE1 =
        "create table " + DATABASE_TABLES[0] + " (_id integer primary key autoincrement, "
        + KEY_TITLE + " text not null, "
        + KEY_DATA + " text not null, "
        + KEY_URL + " text);";
    

    private static final String DATABASE_CREATE2 =
        "create table " + DATABASE_TABLES[1] + " (_id integer primary key autoincrement, "
        + KEY_TITLE + " text not null, "
        + KEY_DATA + " text not null);";

    /**
     * Only needed for tables created before the url column was in DATABASE_CREATE1; onUpgrade runs
     * it when oldVersion is below 7.
     */
    private static final String ALTER_JSDVerse_TABLE = "ALTER TABLE " + DATABASE_TABLES[0] + " ADD COLUMN "+KEY_URL+" text";
     private static final String ALTER_JSDVerse_TABLE2 = "ALTER TABLE " + DATABASE_TABLES[0] + " ADD COLUMN "+KEY_DATATYPE+" text";

    private static final String DATABASE_META_CREATE =
        "create table " + TABLE_META + " (_id integer primary key autoincrement, "
        + META_KEY_NAME + " text, "
        + META_KEY_VALUE + " text  );";

    private static final String DATABASE_DV_CREATE =
        "create table " + TABLE_DV + " (_id integer primary key autoincrement, "
        + DV_KEY_DATE + " text, "
        + DV_KEY_VER + " text , "
        + DV_KEY_DATA + " text  );";

    private static final String DATABASE_DEV_CREATE =
        "create table " + TABLE_DEV + " (_id integer primary key autoincrement, "
        + DEV_TITLE + " text, "
        + DEV_DES + " text, "
        + DEV_LOCAL + " text, "
        + DEV_URL + " text  );";

     /**
      * devotionId is not unique here; the code keeps one row per (devotionId, type) by checking
      * isDevotionExist before each insert.
      */
     private static final String DATABASE_DEVOTION_CREATE =
             "CREATE TABLE " + TABLE_DEVOTION + " (_id integer primary key autoincrement, "
                     + "devotionId" + " integer key, "
                     + "type" + " integer, "
                     + "name" + " text, "
                     + "hostName" + " text, "
                     + "feedUrl" + " text, "
                     + "isDefault" + " integer, "
                     + "sequence" + " integer "
                     + ");";

     /**
      * Empty the daily-verse and devotion tables; onUpgrade uses them so the data is fetched again
      * under the new schema.
      */
     private static final String CLEAN_DV_TABLE = "DELETE FROM DV;";
     private static final String CLEAN_DEVOTION_PODCAST_TABLE = "DELETE FROM Devotion;";

    /**
     * Set by open(); every later method dereferences it.
     */
    private SQLiteDatabase db;

    /**
     * Only builds the helper; no database file is opened until open() is called.
     */
    public DBAdapter(Context ctx) 
    {
        context = ctx;
        DBHelper = new DatabaseHelper(context);
    }
        
    private static class DatabaseHelper extends SQLiteOpenHelper 
    {
        DatabaseHelper(Context context) 
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Called once when the database file is new. Each statement has its own try, so a table
         * that fails to create does not stop the others from being made.
         */
        @Override
        public void onCreate(SQLiteDatabase db) 
        {
            try {
                db.execSQL(DATABASE_CREATE1);
            } catch (Exception e) {
            }

            try {
            db.execSQL(DATABASE_CREATE2);
            } catch (Exception e) {
            }

            try {
                db.execSQL(DATABASE_DV_CREATE);
            } catch (Exception e) {
            }

            try {
                db.execSQL(DATABASE_META_CREATE);
            } catch (Exception e) {
            }

            try {
                db.execSQL(DATABASE_DEV_CREATE);
            } catch (Exception e) {
            }

            try {
                db.execSQL(DATABASE_DEVOTION_CREATE);
            } catch (Exception e) {
            }

            // Both ALTERs share one try, so if the first throws, the second is skipped. On a fresh
            // install they add datatype to the saved-verse and daily-verse tables.
            try {
                db.execSQL(ALTER_JSDVerse_TABLE2);
                db.execSQL(ALTER_DV_TABLE);
            } catch (Exception e) {

            }
        }

        /**
         * Runs when the stored version is lower than DATABASE_VERSION. The create statements are
         * retried and fail quietly when the table exists. Trace 6 to 8: the tables already exist,
         * the 5/6 clean is skipped, url is added because 6 < 7, then the version-8 block empties
         * DV and adds both datatype columns.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {

            try {
                db.execSQL(DATABASE_DV_CREATE);
            } catch (Exception e) {
            }

            try {
                db.execSQL(DATABASE_META_CREATE);
            } catch (Exception e) {
            }

            try {
                db.execSQL(DATABASE_DEV_CREATE);
            } catch (Exception e) {
            }

            try {
                db.execSQL(DATABASE_DEVOTION_CREATE);
            } catch (Exception e) {
            }

            // Runs only when the target is 5 or 6, emptying the cached verses and all devotion and
            // podcast rows.
            if (newVersion == 5 || newVersion == 6) {
                try {
                    db.execSQL(CLEAN_DV_TABLE);
                    db.execSQL(CLEAN_DEVOTION_PODCAST_TABLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (oldVersion < 7) {
                try {
                    db.execSQL(ALTER_JSDVerse_TABLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Empties DV before adding its datatype column, so no cached verse is left without
            // that value. If the DV ALTER throws, the JSDVerse ALTER after it does not run.
            if ((newVersion == 8)) {
                try {
                    db.execSQL(CLEAN_DV_TABLE);
                    db.execSQL(ALTER_DV_TABLE);
                    db.execSQL(ALTER_JSDVerse_TABLE2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null instead of throwing when the database can't be opened, so callers must check
     * the result before chaining. The lock keeps the open from running at the same time as other
     * holders of Backup.DB_LOCK.
     */
    public DBAdapter open() throws SQLException
    {
        try{
            synchronized (Backup.DB_LOCK) {
                db = DBHelper.getWritableDatabase();
            }
        } catch(SQLiteException e)
        {
            e.printStackTrace();
            return null;
        }
        return this;
    }

    /**
     * Closes the helper's database; db still points to it, so open() must run again before further
     * use.
     */
    public void close() 
    {
        DBHelper.close();
    }

    /**
     * Inserts a title/data row into the named generic table and returns the new row id, or -1 when
     * the insert fails.
     */
    public long insert(String title, String data, String db_name) 
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TITLE, title);
        initialValues.put(KEY_DATA, data);
        long result = 0;
        synchronized (Backup.DB_LOCK) {
            result = db.insert(db_name, null, initialValues);
        }
        
        Backup.requestBackup(context);
        return result;
    }

    /**
     * Stores an empty data string because that column is declared not null; the search URL goes in
     * the url column, which only the saved-verse table has.
     */
    public long insertSearchData(String title, String searchUrl, String db_name)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TITLE, title);
        initialValues.put(KEY_DATA, "");
        initialValues.put(KEY_URL, searchUrl);
        long result = 0;
        synchronized (Backup.DB_LOCK) {
            result = db.insert(db_name, null, initialValues);
        }

        Backup.requestBackup(context);
        return result;
    }

    /**
     * rowId is a long and is concatenated into the WHERE clause; returns true only when at least
     * one row was removed.
     */
    public boolean delete(long rowId, String db_name) 
    {
        boolean result;
        synchronized (Backup.DB_LOCK) {
            result = db.delete(db_name, KEY_ROWID + "=" + rowId, null) > 0;
        }
        Backup.requestBackup(context);
        return result;
    }

    /**
     * Returns _id, title and data with the newest row first; the caller must close the cursor.
     */
    public Cursor getAll(String db_name) 
    {
        synchronized (Backup.DB_LOCK) {
            return db.query(db_name, new String[] {
                      KEY_ROWID,
                      KEY_TITLE,
                      KEY_DATA}, null, null, null, null, "_id DESC ");
         }
    }

    /**
     * Same newest-first order as getAll, plus the url and datatype columns that only the
     * saved-verse table has.
     */
    public Cursor getAllSavedVerses()
    {
        synchronized (Backup.DB_LOCK) {
            return db.query(TABLE_JSDVerse, new String[] {
                    KEY_ROWID,
                    KEY_TITLE,
                    KEY_DATA, KEY_URL, KEY_DATATYPE}, null, null, null, null, "_id DESC ");
        }
    }

    public Cursor getAllDevs() 
    {
        synchronized (Backup.DB_LOCK) {
            return db.query(TABLE_DEV, new String[] {
                    KEY_ROWID,
                    DEV_TITLE,
                    DEV_DES,
                    DEV_LOCAL,
                    DEV_URL}, null, null, null, null, "_id DESC ");
         }
    }

    /**
     * Returns the value of the first row with this name, or null when there is none or the query
     * throws.
     */
    String getMeta(String name)
    {
        synchronized (Backup.DB_LOCK) {
            try {
                Cursor c = db.query(TABLE_META, new String [] {META_KEY_VALUE},
                                    META_KEY_NAME + " = ?",
                                    new String[] {String.valueOf(name)}, null, null, null);
                if (c != null) {
                    try {
                        if (c.moveToFirst()){
                            return c.getString(0);
                        }
                    } finally {
                        c.close();
                    }
                }
            } catch (Exception e){}
            return null;
        }
    }

    /**
     * Upsert by name: update first, insert only when no row matched, so each name keeps a single
     * row as long as all writes go through here.
     */
    void putMeta(String name, String value)
    {
        synchronized (Backup.DB_LOCK) {
            ContentValues initialValues = new ContentValues();
            initialValues.put(META_KEY_NAME, name);
            initialValues.put(META_KEY_VALUE, value);
            int count = db.update(TABLE_META, initialValues,
                                  META_KEY_NAME + " = ?",
                                  new String[] {String.valueOf(name)});
            if (count <=0) {
                db.insert(TABLE_META, null, initialValues);
            }
        }
        Backup.requestBackup(context);
    }

    /**
     * Always inserts, never updates, so saving the same item twice leaves two rows; failures are
     * printed and swallowed.
     */
    void saveDev(String title, String des, String local, String remote )
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(DEV_TITLE, title);
        initialValues.put(DEV_DES, des);
        initialValues.put(DEV_LOCAL, local);
        initialValues.put(DEV_URL, remote);
        try {
             synchronized (Backup.DB_LOCK) {
                 db.insert(TABLE_DEV, null, initialValues);
             }
            Backup.requestBackup(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row whose local value matches; errors are ignored.
     */
    void removeDev( String local)
    {
        try {
            synchronized (Backup.DB_LOCK) {
                db.delete(TABLE_DEV, DEV_LOCAL + " = ?", new String[] {String.valueOf(local)});
            }
            Backup.requestBackup(context);
        } catch (Exception e){}
    }

    /**
     * Changes only the des column of rows with this local value; getLocal reads that column back
     * as a status.
     */
    void updateDev(String local, String des )
    {
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(DEV_DES, des);
            synchronized (Backup.DB_LOCK) {
                db.update(TABLE_DEV, initialValues, DEV_LOCAL + " = ?",
                        new String[] {String.valueOf(local)});
            }
            Backup.requestBackup(context);
        } catch (Exception e) {}
    }

    /**
     * Finds the local value for a remote value. Returns null when there is no row, when the query
     * fails, or when des is still "Download in progress", so callers only get a path once des has
     * changed.
     */
    String getLocal(String remote)
    {
        synchronized (Backup.DB_LOCK) {
            try {
                Cursor c = db.query(TABLE_DEV, new String [] {DEV_LOCAL, DEV_DES},
                        DEV_URL + " = ?",
                        new String[] {String.valueOf(remote)}, null, null, null);
                if (c != null) {
                    try {
                        if (c.moveToFirst()){
                            String des = c.getString(1);
                            if ("Download in progress".equals(des)) {
                                return null;
                            }
                            return c.getString(0);
                        }
                    } finally {
                        c.close();
                    }
                }
            } catch (Exception e){}
            return null;
        }
    }

    void deleteMeta(String name)
    {
        synchronized (Backup.DB_LOCK) {
            try {
                db.delete(TABLE_META, META_KEY_NAME + " = ?", new String[] {String.valueOf(name)});
            }   catch(Exception e){}
        }
    }

    /**
     * Upsert keyed by date only: putVerse("d", "A", x) and then putVerse("d", "B", y) rewrite the
     * same row, after which getVerse("A", "d") returns null. The datatype column is not touched
     * here.
     */
    void putVerse(String date, String ver, String data)
    {
        synchronized (Backup.DB_LOCK) {
            ContentValues initialValues = new ContentValues();

            initialValues.put(DV_KEY_DATE, date);
            initialValues.put(DV_KEY_VER, ver);
            initialValues.put(DV_KEY_DATA, data);
            int count = db.update(TABLE_DV, initialValues,
                    DV_KEY_DATE + " = ? ", new String[] {String.valueOf(date)});
            if (count <= 0) {
                db.insert(TABLE_DV, null, initialValues);
            }
        }
        Backup.requestBackup(context);
    }

    /**
     * Same upsert by date as the three-argument form; datatype is set only when isJson is true, so
     * a false call leaves any earlier value in place on update.
     */
    public void putVerse(String date, String ver, String data, boolean isJson) {
        synchronized (Backup.DB_LOCK) {
            ContentValues initialValues = new ContentValues();
            initialValues.put(DV_KEY_DATE, date);
            initialValues.put(DV_KEY_VER, ver);
            initialValues.put(DV_KEY_DATA, data);
            if (isJson) {
                initialValues.put(DV_KEY_DATATYPE, JSON_DATATYPE);
            }
            int count = db.update(TABLE_DV, initialValues,
                    DV_KEY_DATE + " = ? ", new String[] {String.valueOf(date)});
            if (count <= 0) {
                db.insert(TABLE_DV, null, initialValues);
            }
        }
        Backup.requestBackup(context);
    }

    /**
     * The arguments are in (ver, date) order, the reverse of putVerse. Returns the data only when
     * both date and version match, and null on a miss or an error.
     */
    public String getVerse(String ver, String date)
    {
            synchronized (Backup.DB_LOCK) {
                try {
                    Cursor c = db.query(TABLE_DV, new String[]{DV_KEY_DATA},
                            DV_KEY_DATE + " = ? AND " + DV_KEY_VER + " = ?",
                            new String[]{String.valueOf(date), String.valueOf(ver)}, null, null, null);
                    if (c != null) {
                        try {
                            if (c.moveToFirst()) {
                                return c.getString(0);
                            }
                        } finally {
                            c.close();
                        }
                    }
                } catch (Exception e) {
                }
                return null;
            }

    }

    /**
     * Removes every cached daily verse; errors are ignored.
     */
    public void deleteAllVerse() {
        try {
            synchronized (Backup.DB_LOCK) {
                db.delete(TABLE_DV, null, null );
            }
            Backup.requestBackup(context);
        } catch (Exception e) {}
    }

    /**
     * DISTINCT query by row id; the cursor is moved to its first row, so on a miss it sits past
     * the end and reads from it will fail.
     */
    public Cursor get(long rowId, String db_name) throws SQLException 
    {
        Cursor cursor;
        synchronized (Backup.DB_LOCK) {
            cursor = db.query(true, db_name, new String[]{
                            KEY_ROWID,
                            KEY_TITLE,
                            KEY_DATA
                    }, KEY_ROWID + "=" + rowId, null,
                    null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
        }
        
        return cursor;
    }

    /**
     * Upsert into the saved-verse table keyed by title. The return value mixes meanings: the
     * number of rows updated when a title matched, otherwise the new row id, or -1 when the insert
     * fails.
     */
    public long saveBookmarkVerse(String book, String data, String dataType) {
        synchronized (Backup.DB_LOCK) {
            int count = 0;
            ContentValues values = new ContentValues();
            values.put(KEY_TITLE, book);
            values.put(KEY_DATA, data);
            values.put(KEY_DATATYPE, dataType);
            count = db.update(DATABASE_TABLES[0], values,
                    KEY_TITLE + " = ? ", new String[] {String.valueOf(book)});
            long result = count;
            if (count <= 0) {
                result = db.insert(DATABASE_TABLES[0], null, values);
            }
            return result;
        }
    }

    /**
     * Syncs devotions with the given list. Example: stored ids 1, 2, 3 and incoming 2, 4 give: 4
     * inserted, 2 compared and maybe updated, then 1 and 3 deleted by cleanDevotions. Only
     * DEVOTION_DEVOS rows are touched.
     */
    public void insertDevotions(ArrayList<Devotion> devotions) {
        ArrayList<String> devotionIds = new ArrayList<String>();
        for(Devotion d : devotions) {
            if (!isDevotionExist(d.id, DEVOTION_DEVOS)) {
                ContentValues values = new ContentValues();
                values.put("devotionId", d.id);
                values.put("type", DEVOTION_DEVOS);
                values.put("name", d.devotionName);
                values.put("hostName", d.hostName);
                values.put("feedUrl", d.feedUrl);
                values.put("isDefault", d.isDefault);
                values.put("sequence", d.sequence);
                saveDevotion(values);
            } else {
                compareAndUpdateDevotion(d);
            }
            devotionIds.add(String.valueOf(d.id));
        }
        // Must run after the loop so every incoming id is in the list; rows of this type not in it
        // are deleted.
        cleanDevotions(devotionIds, DEVOTION_DEVOS);
    }

    /**
     * Same sync as insertDevotions for DEVOTION_PODCAST rows, so podcast and devotion lists never
     * delete each other's rows.
     */
    public void insertPodcasts(ArrayList<Podcast> podcasts) {
        ArrayList<String> podcastIds = new ArrayList<String>();
        for(Podcast p : podcasts) {
            if (!isDevotionExist(p.id, DEVOTION_PODCAST)) {
                ContentValues values = new ContentValues();
                values.put("devotionId", p.id);
                values.put("type", DEVOTION_PODCAST);
                values.put("name", p.podcastName);
                values.put("hostName", p.hostName);
                values.put("feedUrl", p.feedUrl);
                values.put("isDefault", p.isDefault);
                values.put("sequence", p.sequence);
                saveDevotion(values);
            } else {
                compareAndUpdatePodcast(p);
            }
            podcastIds.add(String.valueOf(p.id));
        }
        cleanDevotions(podcastIds, DEVOTION_PODCAST);
    }

    /**
     * Writes the incoming devotion only when it differs by Devotion.equals, keeping the stored
     * isDefault so a user's choice survives a refresh. The incoming object is changed in place.
     */
    public void compareAndUpdateDevotion(Devotion newDevotion) {
        Devotion currentDevotion = getDevotion(newDevotion.id);
        if (currentDevotion != null && !newDevotion.equals(currentDevotion)) {
            if (newDevotion.isDefault != currentDevotion.isDefault) {
                // to keep user defined settings.
                newDevotion.isDefault = currentDevotion.isDefault;
            }
            updateDevotion(newDevotion);
        }
    }

    /**
     * Podcast version of compareAndUpdateDevotion, with the same rule for isDefault.
     */
    public void compareAndUpdatePodcast(Podcast newPodcast) {
        Podcast currentPodcast = getPodcast(newPodcast.id);
        if (currentPodcast != null && !newPodcast.equals(currentPodcast)) {
            if (newPodcast.isDefault != currentPodcast.isDefault) {
                // to keep user defined settings.
                newPodcast.isDefault = currentPodcast.isDefault;
            }
            updatePodcast(newPodcast);
        }
    }

    /**
     * Deletes rows of this type whose devotionId is not among ids. The ids are joined unquoted, so
     * they are compared as numbers. Any failure is swallowed.
     */
    private void cleanDevotions(ArrayList<String> ids, int type) {
        String idsStr = TextUtils.join(",", ids);
        String whereSQL = "devotionId NOT IN (" + idsStr + ")" + " AND type = " + type + ";";
        try {
            synchronized (Backup.DB_LOCK) {
                db.delete(TABLE_DEVOTION, whereSQL, null);
            }
            Backup.requestBackup(context);
        } catch (Exception e){

        }
    }

    /**
     * Plain insert; insertDevotions and insertPodcasts call it only after isDevotionExist returns
     * false.
     */
    private void saveDevotion(ContentValues values) {
        try {
             synchronized (Backup.DB_LOCK) {
                 db.insert(TABLE_DEVOTION, null, values);
             }
            Backup.requestBackup(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when a row with this id and type exists. This raw query runs without Backup.DB_LOCK.
     */
    private boolean isDevotionExist(int id, int type) {
        boolean retValue = false;
        String query = "SELECT devotionId FROM Devotion WHERE devotionId = " + id + " AND type = " + type + " LIMIT 1;";
        Cursor c = db.rawQuery(query, null);
        if (c.moveToFirst()) {
            retValue = true;
        }
        c.close();
        return retValue;
    }

    /**
     * The sequence value is not written, so a stored row keeps its sequence after an update.
     */
    public void updateDevotion(Devotion d) {
        ContentValues values = new ContentValues();
        values.put("name", d.devotionName);
        values.put("hostName", d.hostName);
        values.put("feedUrl", d.feedUrl);
        values.put("isDefault", d.isDefault);
        updateDevoValues(d.id, values, DEVOTION_DEVOS);
    }

    public void updatePodcast(Podcast p) {
        ContentValues values = new ContentValues();
        values.put("name", p.podcastName);
        values.put("hostName", p.hostName);
        values.put("feedUrl", p.feedUrl);
        values.put("isDefault", p.isDefault);
        updateDevoValues(p.id, values, DEVOTION_PODCAST);
    }

    /**
     * Limits the update to the given type, so a devotion and a podcast sharing an id don't
     * overwrite each other.
     */
    private void updateDevoValues(int id, ContentValues values, int type) {
        String whereSql = "devotionId = " + id + " AND type = " + type + ";";
        try {
            synchronized (Backup.DB_LOCK) {
                db.update(TABLE_DEVOTION, values, whereSql, null);
            }
            Backup.requestBackup(context);
        } catch (Exception e) {}
    }

    /**
     * Matches devotionId with no type check, so a devotion and a podcast with the same id both get
     * the new feedUrl.
     */
    public void updateObjectUrl(int id, String url) {
        String whereSql = "devotionId = " + id + ";";
        ContentValues values = new ContentValues();
        values.put("feedUrl", url);
        try {
            synchronized (Backup.DB_LOCK) {
                db.update(TABLE_DEVOTION, values, whereSql, null);
            }
            Backup.requestBackup(context);
        } catch (Exception e) {}
    }

    /**
     * Returns null when no devotion row has this id. isDefault is true only when the stored value
     * is 1.
     */
    public Devotion getDevotion(int id) {
        Devotion d = null;
        String query = "SELECT * FROM Devotion WHERE devotionId = " + id + " AND type = " + DEVOTION_DEVOS + " LIMIT 1;";
        Cursor c = db.rawQuery(query, null);
        if (c.moveToFirst()) {
            d = new Devotion();
            d.id = c.getInt(c.getColumnIndex("devotionId"));
            d.devotionName = c.getString(c.getColumnIndex("name"));
            d.hostName = c.getString(c.getColumnIndex("hostName"));
            d.feedUrl = c.getString(c.getColumnIndex("feedUrl"));
            d.isDefault = (c.getInt(c.getColumnIndex("isDefault")) == 1);
            d.sequence = c.getInt(c.getColumnIndex("sequence"));
        }
        c.close();
        return d;
    }

    /**
     * With all false, only rows whose isDefault is 1 are returned. There is no ORDER BY, so the
     * list is not sorted by sequence.
     */
    public ArrayList<Devotion> getDevotions(boolean all) {
        ArrayList<Devotion> devotions = new ArrayList<Devotion>();
        String query = "SELECT * FROM Devotion WHERE type = " + DEVOTION_DEVOS;
        if (!all) {
            query = query + " AND isDefault = 1";
        }
        Cursor c = db.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                Devotion d = new Devotion();
                d.id = c.getInt(c.getColumnIndex("devotionId"));
                d.devotionName = c.getString(c.getColumnIndex("name"));
                d.hostName = c.getString(c.getColumnIndex("hostName"));
                d.feedUrl = c.getString(c.getColumnIndex("feedUrl"));
                d.isDefault = (c.getInt(c.getColumnIndex("isDefault")) == 1);
                d.sequence = c.getInt(c.getColumnIndex("sequence"));
                devotions.add(d);
            } while (c.moveToNext());
        }
        c.close();
        return devotions;
    }

    /**
     * Podcast version of getDevotion; returns null when no podcast row has this id.
     */
    public Podcast getPodcast(int id) {
        Podcast p = null;
        String query = "SELECT * FROM Devotion WHERE devotionId = " + id + " AND type = " + DEVOTION_PODCAST + " LIMIT 1;";
        Cursor c = db.rawQuery(query, null);
        if (c.moveToFirst()) {
            p = new Podcast();
            p.id = c.getInt(c.getColumnIndex("devotionId"));
            p.podcastName = c.getString(c.getColumnIndex("name"));
            p.hostName = c.getString(c.getColumnIndex("hostName"));
            p.feedUrl = c.getString(c.getColumnIndex("feedUrl"));
            p.isDefault = (c.getInt(c.getColumnIndex("isDefault")) == 1);
            p.sequence = c.getInt(c.getColumnIndex("sequence"));
        }
        c.close();
        return p;
    }

    /**
     * Same filter as getDevotions, applied to podcast rows, and also unordered.
     */
    public ArrayList<Podcast> getPodcasts(boolean all) {
        ArrayList<Podcast> podcasts = new ArrayList<Podcast>();
        String query = "SELECT * FROM Devotion WHERE type = " + DEVOTION_PODCAST;
        if (!all) {
            query += " AND isDefault = 1";
        }
        Cursor c = db.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                Podcast p = new Podcast();
                p.id = c.getInt(c.getColumnIndex("devotionId"));
                p.podcastName = c.getString(c.getColumnIndex("name"));
                p.hostName = c.getString(c.getColumnIndex("hostName"));
                p.feedUrl = c.getString(c.getColumnIndex("feedUrl"));
                p.isDefault = (c.getInt(c.getColumnIndex("isDefault")) == 1);
                p.sequence = c.getInt(c.getColumnIndex("sequence"));
                podcasts.add(p);
            } while (c.moveToNext());
        }
        c.close();
        return podcasts;
    }
    
    /**
     * Assigned in the constructor; its single database is what open() and close() act on.
     */
    private DatabaseHelper DBHelper;
}
