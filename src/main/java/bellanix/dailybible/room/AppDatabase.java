/*
 * Defines the app's single Room database over seven entity tables and hands out one shared
 * instance through getInstance, from which callers reach each table's DAO. Opening a file left at
 * schema version 9 runs MIGRATION_9_10, which creates the Podcast table and rebuilds six existing
 * tables. Each rebuild creates a copy with the new layout, copies the rows, drops the old table
 * and renames the copy. checkColumn lets the migration adapt its copy statements to columns that
 * older files may lack.
 */
package bellanix.dailybible.room;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import bellanix.dailybible.model.DVerse;
import bellanix.dailybible.model.Devotion;
import bellanix.dailybible.model.JsDev;
import bellanix.dailybible.model.JsMet;
import bellanix.dailybible.model.JsdPlan;
import bellanix.dailybible.model.JsdVerse;
import bellanix.dailybible.model.Podcast;
import bellanix.dailybible.room.dao.DVerseDao;
import bellanix.dailybible.room.dao.DevotionDao;
import bellanix.dailybible.room.dao.JsDevDao;
import bellanix.dailybible.room.dao.JsMetDao;
import bellanix.dailybible.room.dao.JsdPlanDao;
import bellanix.dailybible.room.dao.JsdVerseDao;
import bellanix.dailybible.room.dao.PodcastDao;

@Database(entities = {DVerse.class, Devotion.class, JsDev.class, JsMet.class, JsdPlan.class, JsdVerse.class, Podcast.class}, version = 10)
public abstract class AppDatabase extends RoomDatabase {
    public static final String DATABASE_NAME = "BellanixDailyBible";

    private static AppDatabase INSTANCE;

    private static final Object sLock = new Object();

    static final Migration MIGRATION_9_10 = new Migration(9,10) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE Podcast (_id INTEGER PRIMARY KEY NOT NULL, name TEXT, hostName TEXT, feedUrl TEXT, isDefault INTEGER NOT NULL, sequence INTEGER NOT NULL)");
            database.execSQL("CREATE TABLE DV1 (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, dvdate TEXT, dvver TEXT , data TEXT, datatype TEXT)");
            // Older DV tables may lack datatype, and selecting a column that does not exist would
            // make the INSERT fail, so null is copied in its place.
            if(checkColumn(database, "DV", "datatype")){
                database.execSQL("INSERT INTO DV1 SELECT _id, dvdate, dvver, data, datatype " +
                        " FROM DV");
            } else {
                database.execSQL("INSERT INTO DV1 SELECT _id, dvdate, dvver, data, null " +
                        " FROM DV");
            }
            // The old table must be dropped before the rename, since RENAME TO fails when the
            // target name is already taken.
            database.execSQL("DROP TABLE DV");
            database.execSQL("ALTER TABLE DV1 RENAME TO DV");
            database.execSQL("CREATE TABLE Devotion1 (_id INTEGER PRIMARY KEY NOT NULL, name TEXT, hostName TEXT, feedUrl TEXT, isDefault INTEGER NOT NULL, sequence INTEGER NOT NULL)");
            // Only rows with type = 1 survive, every other Devotion row is discarded, and the type
            // column itself is not carried over.
            database.execSQL("INSERT INTO Devotion1 SELECT _id, name, hostName, feedUrl, isDefault, sequence FROM Devotion WHERE type = 1");
            database.execSQL("DROP TABLE Devotion");
            database.execSQL("ALTER TABLE Devotion1 RENAME TO Devotion");
            database.execSQL("CREATE TABLE JSDEV1 (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, title TEXT, des TEXT, local TEXT, remote TEXT )");
            // SELECT * copies by position, so this relies on the old JSDEV having exactly these
            // five columns in this order.
            database.execSQL("INSERT INTO JSDEV1 SELECT * FROM JSDEV");
            database.execSQL("DROP TABLE JSDEV");
            database.execSQL("ALTER TABLE JSDEV1 RENAME TO JSDEV");
            // title and data are NOT NULL here, so the copy below fails if any old row has null in
            // either.
            database.execSQL("CREATE TABLE JSDPlan1 (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, title TEXT NOT NULL, data TEXT NOT NULL, url TEXT)");
            if(checkColumn(database, "JSDPlan", "url")) {
                database.execSQL("INSERT INTO JSDPlan1 SELECT _id, title, data, url FROM JSDPlan");
            } else {
                database.execSQL("INSERT INTO JSDPlan1 SELECT _id, title, data, null FROM JSDPlan");
            }
            database.execSQL("DROP TABLE JSDPlan");
            database.execSQL("ALTER TABLE JSDPlan1 RENAME TO JSDPlan");
            database.execSQL("CREATE TABLE JSDVerse1 (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, title TEXT NOT NULL, data TEXT NOT NULL, url TEXT, datatype TEXT)");
            // The four branches cover every combination of the two optional columns and substitute
            // null for each one that is absent; for example, url present but datatype absent takes
            // the third branch.
            boolean hasUrl = checkColumn(database,"JSDVerse","url");
            boolean hasType = checkColumn(database,"JSDVerse","datatype");
            if(!hasUrl && !hasType) {
                database.execSQL("INSERT INTO JSDVerse1 SELECT _id, title, data, null, null FROM JSDVerse");
            }else if (!hasUrl) {
                database.execSQL("INSERT INTO JSDVerse1 SELECT _id, title, data, null, datatype FROM JSDVerse");
            } else if(!hasType) {
                database.execSQL("INSERT INTO JSDVerse1 SELECT _id, title, data, url, null FROM JSDVerse");
            } else {
                database.execSQL("INSERT INTO JSDVerse1 SELECT _id, title, data, url, datatype FROM JSDVerse");
            }
            database.execSQL("DROP TABLE JSDVerse");
            database.execSQL("ALTER TABLE JSDVerse1 RENAME TO JSDVerse");
            database.execSQL("CREATE TABLE JSMET1 (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT, value TEXT)");
            database.execSQL("INSERT INTO JSMET1 SELECT * FROM JSMET");
            database.execSQL("DROP TABLE JSMET");
            database.execSQL("ALTER TABLE JSMET1 RENAME TO JSMET");
        }
    };

    private static boolean checkColumn(SupportSQLiteDatabase database, String tableName, String column){
        boolean result = false;
        Cursor cursor = database.query("pragma table_info('"+tableName+"')");
        int nameIndex = cursor.getColumnIndex("name");
        cursor.moveToFirst();
        do {
            if(cursor.getString(nameIndex).equals(column)) {
                result = true;
                break;
            }
        } while (cursor.moveToNext());
        cursor.close();
        return result;
    }

    // Creation runs inside the lock, so concurrent first calls still build only one database; the
    // application context is used so the long-lived instance does not keep an Activity alive.
    public static AppDatabase getInstance(final Context context) {
        synchronized (sLock) {
            if (INSTANCE == null) {
                // Upgrades from 9 to 10 go through MIGRATION_9_10, while for any other version
                // pair with no migration Room drops and recreates the tables, losing stored rows.
                INSTANCE =
                        Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class,
                                AppDatabase.DATABASE_NAME).addMigrations(MIGRATION_9_10).fallbackToDestructiveMigration().build();
            }
            return INSTANCE;
        }
    }

    // Room supplies implementations of these accessors, and each returns the DAO for one entity
    // table.
    public abstract DVerseDao dVerseDao();
    public abstract DevotionDao devotionDao();
    public abstract JsDevDao jsDevDao();
    public abstract JsdPlanDao jsdPlanDao();
    public abstract JsdVerseDao jsdVerseDao();
    public abstract JsMetDao jsMetDao();
    public abstract PodcastDao podcastDao();
}
