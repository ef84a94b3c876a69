/*
 * Room database implementation behind BillingDatabase, with three tables: purchase records,
 * purchase history records and name/value settings. createOpenHelper supplies the callbacks Room
 * runs when the file is created, opened, migrated or validated, and createInvalidationTracker
 * names the tables that observed queries watch. Each DAO getter builds its DAO once and reuses it,
 * and clearAllTables empties all three tables in one transaction and then compacts the file.
 */
package com.dorrerex.billing_android_sdk.persistence;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.dorrerex.billing_android_sdk.persistence.dao.HistoryRecordDao;
import com.dorrerex.billing_android_sdk.persistence.dao.HistoryRecordDao_Impl;
import com.dorrerex.billing_android_sdk.persistence.dao.PurchaseRecordDao;
import com.dorrerex.billing_android_sdk.persistence.dao.PurchaseRecordDao_Impl;
import com.dorrerex.billing_android_sdk.persistence.dao.SettingDao;
import com.dorrerex.billing_android_sdk.persistence.dao.SettingDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BillingDatabase_Impl extends BillingDatabase {
  // Volatile, so a DAO assigned inside the synchronized block is seen fully built by threads that
  // read it without the lock.
  private volatile PurchaseRecordDao _purchaseRecordDao;

  private volatile HistoryRecordDao _historyRecordDao;

  private volatile SettingDao _settingDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1; the identity hash arguments at the end are compared with the one stored in
    // room_master_table when the file opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Purchase records are keyed by an AUTOINCREMENT id. purchaseToken and productId must be
        // non-null, the flags are nullable INTEGER columns, and the purchase itself is kept as
        // text in purchaseObject.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `billing_purchase_record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `purchaseToken` TEXT NOT NULL, `productId` TEXT NOT NULL, `isAcknowledged` INTEGER, `isConsumed` INTEGER, `isActive` INTEGER, `purchaseTime` INTEGER, `purchaseObject` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `billing_history_record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `purchaseToken` TEXT NOT NULL, `productId` TEXT NOT NULL, `purchaseTime` INTEGER, `historyObject` TEXT)");
        // Settings are keyed by name, so writing a name that already exists must replace or update
        // the row rather than insert a duplicate.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `settings` (`name` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the schema identity; on later opens Room compares it with the expected hash to
        // detect a schema this code does not know.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd1087ad74d2e4957c5c20a84aaebb2c4')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Destructive path: drops all three tables, losing every purchase, history row and
        // setting, then tells each registered callback.
        _db.execSQL("DROP TABLE IF EXISTS `billing_purchase_record`");
        _db.execSQL("DROP TABLE IF EXISTS `billing_history_record`");
        _db.execSQL("DROP TABLE IF EXISTS `settings`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Guards against a null callback list; each registered callback then sees the new
        // database.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open database and starts change tracking on it before the registered
        // callbacks are told.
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
        // Runs before migrations and drops FTS sync triggers through DBUtil.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape of billing_purchase_record: each Column gives the name, the type, a
        // not-null flag, the primary key position (1 for id, 0 otherwise), the default and the
        // origin.
        final HashMap<String, TableInfo.Column> _columns0 = new HashMap<String, TableInfo.Column>(8);
        _columns0.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columns0.put("purchaseToken", new TableInfo.Column("purchaseToken", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns0.put("productId", new TableInfo.Column("productId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns0.put("isAcknowledged", new TableInfo.Column("isAcknowledged", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns0.put("isConsumed", new TableInfo.Column("isConsumed", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns0.put("isActive", new TableInfo.Column("isActive", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns0.put("purchaseTime", new TableInfo.Column("purchaseTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns0.put("purchaseObject", new TableInfo.Column("purchaseObject", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _info0 = new TableInfo("billing_purchase_record", _columns0, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        // Reads the table as it exists in the file; any difference in columns, keys or indexes
        // fails validation, with both shapes in the message.
        final TableInfo _existing0 = TableInfo.read(_db, "billing_purchase_record");
        // Tables are checked in order and the first mismatch is returned, so later tables are not
        // checked.
        if (! _info0.equals(_existing0)) {
          return new RoomOpenHelper.ValidationResult(false, "billing_purchase_record(com.dorrerex.billing_android_sdk.persistence.entity.PurchaseRecord).\n"
                  + " Expected:\n" + _info0 + "\n"
                  + " Found:\n" + _existing0);
        }
        final HashMap<String, TableInfo.Column> _columns1 = new HashMap<String, TableInfo.Column>(5);
        _columns1.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columns1.put("purchaseToken", new TableInfo.Column("purchaseToken", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns1.put("productId", new TableInfo.Column("productId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns1.put("purchaseTime", new TableInfo.Column("purchaseTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns1.put("historyObject", new TableInfo.Column("historyObject", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _info1 = new TableInfo("billing_history_record", _columns1, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing1 = TableInfo.read(_db, "billing_history_record");
        if (! _info1.equals(_existing1)) {
          return new RoomOpenHelper.ValidationResult(false, "billing_history_record(com.dorrerex.billing_android_sdk.persistence.entity.HistoryRecord).\n"
                  + " Expected:\n" + _info1 + "\n"
                  + " Found:\n" + _existing1);
        }
        // In settings, name is the primary key and not null, and value may be null, matching the
        // CREATE statement.
        final HashMap<String, TableInfo.Column> _columns2 = new HashMap<String, TableInfo.Column>(2);
        _columns2.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columns2.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _info2 = new TableInfo("settings", _columns2, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing2 = TableInfo.read(_db, "settings");
        if (! _info2.equals(_existing2)) {
          return new RoomOpenHelper.ValidationResult(false, "settings(com.dorrerex.billing_android_sdk.persistence.entity.Setting).\n"
                  + " Expected:\n" + _info2 + "\n"
                  + " Found:\n" + _existing2);
        }
        // All three tables match, so the open proceeds.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d1087ad74d2e4957c5c20a84aaebb2c4", "d1087ad74d2e4957c5c20a84aaebb2c4");
    // Uses the configured name and context with the callback above; the configuration's factory
    // builds the actual helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The three tables whose writes notify observers such as LiveData queries.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "billing_purchase_record","billing_history_record","settings");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, since the deletes and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The deletes run in one transaction, so either all three tables are emptied or none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `billing_purchase_record`");
      _db.execSQL("DELETE FROM `billing_history_record`");
      _db.execSQL("DELETE FROM `settings`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even when a delete throws, and the checkpoint and VACUUM still happen after the
      // transaction ends.
      super.endTransaction();
      // A full WAL checkpoint writes logged changes into the main file before it is compacted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PurchaseRecordDao purchaseRecordDao() {
    // Fast path without locking once the DAO exists.
    if (_purchaseRecordDao != null) {
      return _purchaseRecordDao;
    } else {
      synchronized(this) {
        // Checked again under the lock, so two threads racing here build only one DAO.
        if(_purchaseRecordDao == null) {
          _purchaseRecordDao = new PurchaseRecordDao_Impl(this);
        }
        return _purchaseRecordDao;
      }
    }
  }

  @Override
  public HistoryRecordDao historyRecordDao() {
    // Same double-checked creation as purchaseRecordDao, guarded by this object's monitor.
    if (_historyRecordDao != null) {
      return _historyRecordDao;
    } else {
      synchronized(this) {
        if(_historyRecordDao == null) {
          _historyRecordDao = new HistoryRecordDao_Impl(this);
        }
        return _historyRecordDao;
      }
    }
  }

  @Override
  public SettingDao settingDao() {
    // Same pattern; all three DAOs share the lock on this database object.
    if (_settingDao != null) {
      return _settingDao;
    } else {
      synchronized(this) {
        if(_settingDao == null) {
          _settingDao = new SettingDao_Impl(this);
        }
        return _settingDao;
      }
    }
  }
}
