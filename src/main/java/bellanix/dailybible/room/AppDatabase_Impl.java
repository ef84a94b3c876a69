/*
 * Room opens the database file through the helper built in createOpenHelper. Its delegate creates
 * all seven tables on a new file, checks each table's columns when Room runs validation, and on
 * every open stores the connection and starts change tracking. Queries reach the tables through
 * seven DAOs, each built once on first request and shared after that. clearAllTables empties every
 * table in one transaction, then shrinks the file when no outer transaction is open. The create
 * statements, the drop list, the validation maps and the tracker's table list all name the same
 * seven tables and must be changed together.
 */
package bellanix.dailybible.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import bellanix.dailybible.room.dao.DVerseDao;
import bellanix.dailybible.room.dao.DVerseDao_Impl;
import bellanix.dailybible.room.dao.DevotionDao;
import bellanix.dailybible.room.dao.DevotionDao_Impl;
import bellanix.dailybible.room.dao.JsDevDao;
import bellanix.dailybible.room.dao.JsDevDao_Impl;
import bellanix.dailybible.room.dao.JsMetDao;
import bellanix.dailybible.room.dao.JsMetDao_Impl;
import bellanix.dailybible.room.dao.JsdPlanDao;
import bellanix.dailybible.room.dao.JsdPlanDao_Impl;
import bellanix.dailybible.room.dao.JsdVerseDao;
import bellanix.dailybible.room.dao.JsdVerseDao_Impl;
import bellanix.dailybible.room.dao.PodcastDao;
import bellanix.dailybible.room.dao.PodcastDao_Impl;

/**
 * Room implementation of AppDatabase (version 10). The tables it creates and validates are the
 * ones MIGRATION_9_10 builds, so a migrated version-9 database passes the schema check.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // volatile makes the unlocked first check in each getter below see a DAO only after it is fully
  // built.
  private volatile DVerseDao _dVerseDao;

  private volatile DevotionDao _devotionDao;

  private volatile JsDevDao _jsDevDao;

  private volatile JsdPlanDao _jsdPlanDao;

  private volatile JsdVerseDao _jsdVerseDao;

  private volatile JsMetDao _jsMetDao;

  private volatile PodcastDao _podcastDao;

  // Called by Room when the database object is built; the returned helper opens the file lazily,
  // so none of the callbacks below run until the first read or write.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 10 is the schema version; the identity hash passed twice after the delegate must equal the
    // one stored in room_master_table, or RoomOpenHelper refuses to open an existing file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(10) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Entities with autoGenerate get INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite never reuses
        // an id, even after the highest row is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DV` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dvdate` TEXT, `dvver` TEXT, `data` TEXT, `datatype` TEXT)");
        // Devotion and Podcast share one column layout and take their _id as given, with no
        // autoincrement, so every insert must supply an id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Devotion` (`_id` INTEGER NOT NULL, `name` TEXT, `hostName` TEXT, `feedUrl` TEXT, `isDefault` INTEGER NOT NULL, `sequence` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
        // JSDEV and JSMET keep every column except _id nullable, matching their entity fields.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `JSDEV` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `des` TEXT, `local` TEXT, `remote` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `JSMET` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `value` TEXT)");
        // title and data are NOT NULL here because the JsdPlan and JsdVerse fields are @NonNull,
        // and validation expects exactly that.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `JSDPlan` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `data` TEXT NOT NULL, `url` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `JSDVerse` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `data` TEXT NOT NULL, `url` TEXT, `datatype` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Podcast` (`_id` INTEGER NOT NULL, `name` TEXT, `hostName` TEXT, `feedUrl` TEXT, `isDefault` INTEGER NOT NULL, `sequence` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash stored here must stay equal to the two constructor arguments; if they differ,
        // RoomOpenHelper rejects the file on a later open.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a8fcc223d9adc292ebac32591bae3b7c')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Room calls this when it falls back to a destructive migration: the seven entity tables
        // are dropped but room_master_table is kept, then each registered callback is told that
        // data was destroyed.
        _db.execSQL("DROP TABLE IF EXISTS `DV`");
        _db.execSQL("DROP TABLE IF EXISTS `Devotion`");
        _db.execSQL("DROP TABLE IF EXISTS `JSDEV`");
        _db.execSQL("DROP TABLE IF EXISTS `JSMET`");
        _db.execSQL("DROP TABLE IF EXISTS `JSDPlan`");
        _db.execSQL("DROP TABLE IF EXISTS `JSDVerse`");
        _db.execSQL("DROP TABLE IF EXISTS `Podcast`");
        // mCallbacks is null when no callback was registered on the builder, hence the null check
        // in every callback loop.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Runs only when the file has just been created, after createAllTables; callbacks are
        // visited in registration order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Runs on every open, not only the first; change tracking is set up on this connection
        // before the callbacks run, so it is already in place when they do.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Before any migration step, the sync triggers Room keeps for full-text tables are
        // dropped; none of the seven tables here is a full-text table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Map sizes are the expected column counts: 5 for DV, 6 for Devotion and Podcast, 3 for
        // JSMET, 4 for JSDPlan and 5 for JSDVerse.
        final HashMap<String, TableInfo.Column> _columnsDV = new HashMap<String, TableInfo.Column>(5);
        // Column arguments: name, type, NOT NULL, position in the primary key (1 for _id, 0 for
        // every other column), default value, and where the definition came from.
        _columnsDV.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDV.put("dvdate", new TableInfo.Column("dvdate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDV.put("dvver", new TableInfo.Column("dvver", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDV.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDV.put("datatype", new TableInfo.Column("datatype", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoDV = new TableInfo("DV", _columnsDV, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        // TableInfo.read takes the live columns from the file; the comparison covers each column's
        // type, NOT NULL flag and primary key position, so a dvdate column declared NOT NULL in an
        // older file fails here.
        final TableInfo _existingDV = TableInfo.read(_db, "DV");
        if (! _infoDV.equals(_existingDV)) {
          // The message names the table, its entity class and both descriptions, for the exception
          // Room raises when validation fails.
          return new RoomOpenHelper.ValidationResult(false, "DV(bellanix.dailybible.model.DVerse).\n"
                  + " Expected:\n" + _infoDV + "\n"
                  + " Found:\n" + _existingDV);
        }
        final HashMap<String, TableInfo.Column> _columnsDevotion = new HashMap<String, TableInfo.Column>(6);
        _columnsDevotion.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevotion.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevotion.put("hostName", new TableInfo.Column("hostName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevotion.put("feedUrl", new TableInfo.Column("feedUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Primitive fields such as boolean isDefault and int sequence expect NOT NULL INTEGER
        // columns; a migrated table whose columns allow null fails.
        _columnsDevotion.put("isDefault", new TableInfo.Column("isDefault", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevotion.put("sequence", new TableInfo.Column("sequence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoDevotion = new TableInfo("Devotion", _columnsDevotion, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingDevotion = TableInfo.read(_db, "Devotion");
        if (! _infoDevotion.equals(_existingDevotion)) {
          return new RoomOpenHelper.ValidationResult(false, "Devotion(bellanix.dailybible.model.Devotion).\n"
                  + " Expected:\n" + _infoDevotion + "\n"
                  + " Found:\n" + _existingDevotion);
        }
        final HashMap<String, TableInfo.Column> _columnsJSDEV = new HashMap<String, TableInfo.Column>(5);
        _columnsJSDEV.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJSDEV.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJSDEV.put("des", new TableInfo.Column("des", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJSDEV.put("local", new TableInfo.Column("local", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJSDEV.put("remote", new TableInfo.Column("remote", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoJSDEV = new TableInfo("JSDEV", _columnsJSDEV, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingJSDEV = TableInfo.read(_db, "JSDEV");
        if (! _infoJSDEV.equals(_existingJSDEV)) {
          return new RoomOpenHelper.ValidationResult(false, "JSDEV(bellanix.dailybible.model.JsDev).\n"
                  + " Expected:\n" + _infoJSDEV + "\n"
                  + " Found:\n" + _existingJSDEV);
        }
        final HashMap<String, TableInfo.Column> _columnsJSMET = new HashMap<String, TableInfo.Column>(3);
        _columnsJSMET.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJSMET.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJSMET.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoJSMET = new TableInfo("JSMET", _columnsJSMET, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingJSMET = TableInfo.read(_db, "JSMET");
        if (! _infoJSMET.equals(_existingJSMET)) {
          return new RoomOpenHelper.ValidationResult(false, "JSMET(bellanix.dailybible.model.JsMet).\n"
                  + " Expected:\n" + _infoJSMET + "\n"
                  + " Found:\n" + _existingJSMET);
        }
        final HashMap<String, TableInfo.Column> _columnsJSDPlan = new HashMap<String, TableInfo.Column>(4);
        _columnsJSDPlan.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Expected NOT NULL to match @NonNull, so a migration must create these columns with NOT
        // NULL to pass.
        _columnsJSDPlan.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJSDPlan.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJSDPlan.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoJSDPlan = new TableInfo("JSDPlan", _columnsJSDPlan, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingJSDPlan = TableInfo.read(_db, "JSDPlan");
        if (! _infoJSDPlan.equals(_existingJSDPlan)) {
          return new RoomOpenHelper.ValidationResult(false, "JSDPlan(bellanix.dailybible.model.JsdPlan).\n"
                  + " Expected:\n" + _infoJSDPlan + "\n"
                  + " Found:\n" + _existingJSDPlan);
        }
        final HashMap<String, TableInfo.Column> _columnsJSDVerse = new HashMap<String, TableInfo.Column>(5);
        _columnsJSDVerse.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJSDVerse.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJSDVerse.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJSDVerse.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJSDVerse.put("datatype", new TableInfo.Column("datatype", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoJSDVerse = new TableInfo("JSDVerse", _columnsJSDVerse, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingJSDVerse = TableInfo.read(_db, "JSDVerse");
        if (! _infoJSDVerse.equals(_existingJSDVerse)) {
          return new RoomOpenHelper.ValidationResult(false, "JSDVerse(bellanix.dailybible.model.JsdVerse).\n"
                  + " Expected:\n" + _infoJSDVerse + "\n"
                  + " Found:\n" + _existingJSDVerse);
        }
        // Same expected columns as Devotion; only the table name and the entity named in the
        // failure text differ.
        final HashMap<String, TableInfo.Column> _columnsPodcast = new HashMap<String, TableInfo.Column>(6);
        _columnsPodcast.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcast.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcast.put("hostName", new TableInfo.Column("hostName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcast.put("feedUrl", new TableInfo.Column("feedUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcast.put("isDefault", new TableInfo.Column("isDefault", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodcast.put("sequence", new TableInfo.Column("sequence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoPodcast = new TableInfo("Podcast", _columnsPodcast, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingPodcast = TableInfo.read(_db, "Podcast");
        if (! _infoPodcast.equals(_existingPodcast)) {
          return new RoomOpenHelper.ValidationResult(false, "Podcast(bellanix.dailybible.model.Podcast).\n"
                  + " Expected:\n" + _infoPodcast + "\n"
                  + " Found:\n" + _existingPodcast);
        }
        // Reached only when all seven tables matched, so Room goes on to open the file.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a8fcc223d9adc292ebac32591bae3b7c", "a8fcc223d9adc292ebac32591bae3b7c");
    // Only the file name and the callback are set; the factory from the Room configuration decides
    // how the file is actually opened.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow or view tables are mapped, so observers can watch only these seven table names.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DV","Devotion","JSDEV","JSMET","JSDPlan","JSDVerse","Podcast");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since deleting and vacuuming can take long.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All seven DELETEs commit together; if one throws, setTransactionSuccessful is skipped and
      // endTransaction rolls every table back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `DV`");
      _db.execSQL("DELETE FROM `Devotion`");
      _db.execSQL("DELETE FROM `JSDEV`");
      _db.execSQL("DELETE FROM `JSMET`");
      _db.execSQL("DELETE FROM `JSDPlan`");
      _db.execSQL("DELETE FROM `JSDVerse`");
      _db.execSQL("DELETE FROM `Podcast`");
      super.setTransactionSuccessful();
    } finally {
      // The finally block runs even after a failure: it ends the transaction, forces the
      // write-ahead log into the main file, and then may vacuum.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so when a caller's outer transaction is still
      // open the shrink is skipped; the deletes then take effect when that outer transaction
      // commits.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked locking: the unlocked read answers most calls, and the repeated check inside
  // synchronized(this) makes two threads racing on the first call still get the same DaoImpl. The
  // other six getters follow the same steps.
  @Override
  public DVerseDao dVerseDao() {
    if (_dVerseDao != null) {
      return _dVerseDao;
    } else {
      synchronized(this) {
        if(_dVerseDao == null) {
          _dVerseDao = new DVerseDao_Impl(this);
        }
        return _dVerseDao;
      }
    }
  }

  @Override
  public DevotionDao devotionDao() {
    if (_devotionDao != null) {
      return _devotionDao;
    } else {
      synchronized(this) {
        if(_devotionDao == null) {
          _devotionDao = new DevotionDao_Impl(this);
        }
        return _devotionDao;
      }
    }
  }

  @Override
  public JsDevDao jsDevDao() {
    if (_jsDevDao != null) {
      return _jsDevDao;
    } else {
      synchronized(this) {
        if(_jsDevDao == null) {
          _jsDevDao = new JsDevDao_Impl(this);
        }
        return _jsDevDao;
      }
    }
  }

  @Override
  public JsdPlanDao jsdPlanDao() {
    if (_jsdPlanDao != null) {
      return _jsdPlanDao;
    } else {
      synchronized(this) {
        if(_jsdPlanDao == null) {
          _jsdPlanDao = new JsdPlanDao_Impl(this);
        }
        return _jsdPlanDao;
      }
    }
  }

  @Override
  public JsdVerseDao jsdVerseDao() {
    if (_jsdVerseDao != null) {
      return _jsdVerseDao;
    } else {
      synchronized(this) {
        if(_jsdVerseDao == null) {
          _jsdVerseDao = new JsdVerseDao_Impl(this);
        }
        return _jsdVerseDao;
      }
    }
  }

  @Override
  public JsMetDao jsMetDao() {
    if (_jsMetDao != null) {
      return _jsMetDao;
    } else {
      synchronized(this) {
        if(_jsMetDao == null) {
          _jsMetDao = new JsMetDao_Impl(this);
        }
        return _jsMetDao;
      }
    }
  }

  // Once built, the PodcastDao_Impl is kept for the life of this database object and returned to
  // every caller.
  @Override
  public PodcastDao podcastDao() {
    if (_podcastDao != null) {
      return _podcastDao;
    } else {
      synchronized(this) {
        if(_podcastDao == null) {
          _podcastDao = new PodcastDao_Impl(this);
        }
        return _podcastDao;
      }
    }
  }
}
