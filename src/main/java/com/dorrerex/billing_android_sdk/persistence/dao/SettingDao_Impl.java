/*
 * Stores Setting name/value pairs in the settings table through Room. The constructor builds an
 * insert-or-replace adapter and a delete adapter and an update adapter, all keyed by name. Public
 * writes go through insert or handle, each of which wraps one adapter call in its own transaction.
 * Every Async variant runs the same code synchronously on the caller's thread. Reads go through
 * query, which returns the first row with the given name or null.
 */
package com.dorrerex.billing_android_sdk.persistence.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dorrerex.billing_android_sdk.persistence.entity.Setting;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SettingDao_Impl implements SettingDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Setting> __insertionAdapterOfSetting;

  private final EntityDeletionOrUpdateAdapter<Setting> __deletionAdapterOfSetting;

  private final EntityDeletionOrUpdateAdapter<Setting> __updateAdapterOfSetting;

  public SettingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSetting = new EntityInsertionAdapter<Setting>(__db) {
      @Override
      public String createQuery() {
        // When the new name collides with an existing row's key, OR REPLACE swaps out the old row,
        // so saving a name again overwrites its value instead of failing.
        return "INSERT OR REPLACE INTO `settings` (`name`,`value`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Setting value) {
        stmt.bindString(1, value.getName());
        // A null value is stored as SQL NULL.
        if (value.getValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getValue());
        }
      }
    };
    this.__deletionAdapterOfSetting = new EntityDeletionOrUpdateAdapter<Setting>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `settings` WHERE `name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Setting value) {
        stmt.bindString(1, value.getName());
      }
    };
    this.__updateAdapterOfSetting = new EntityDeletionOrUpdateAdapter<Setting>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT fails the statement on a constraint violation; name is set to itself, so the
        // key never changes.
        return "UPDATE OR ABORT `settings` SET `name` = ?,`value` = ? WHERE `name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Setting value) {
        stmt.bindString(1, value.getName());
        if (value.getValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getValue());
        }
        // Position 3 is the WHERE name. It equals position 1, so a Setting whose name is not
        // stored updates nothing.
        stmt.bindString(3, value.getName());
      }
    };
  }

  // Backs both save and saveAsync and returns the rowid that insertAndReturnId reports. The
  // transaction commits only when the insert did not throw.
  private long insert(final Setting setting) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfSetting.insertAndReturnId(setting);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Shared by update and delete: the adapter passed in decides which statement runs, inside one
  // transaction per call.
  private void handle(final EntityDeletionOrUpdateAdapter<Setting> adapter, final Setting setting) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      adapter.handle(setting);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long save(final Setting setting) {
    return insert(setting);
  }

  @Override
  public void saveAsync(final Setting setting) {
    insert(setting);
  }

  @Override
  public void update(final Setting setting) {
    handle(__updateAdapterOfSetting, setting);
  }

  @Override
  public void updateAsync(final Setting setting) {
    handle(__updateAdapterOfSetting, setting);
  }

  @Override
  public void delete(final Setting setting) {
    handle(__deletionAdapterOfSetting, setting);
  }

  @Override
  public void deleteAsync(final Setting setting) {
    handle(__deletionAdapterOfSetting, setting);
  }

  // Binds the name to the single placeholder and reads only the first row via moveToFirst,
  // returning null when none match. The statement is released and the cursor closed in finally on
  // both paths.
  private Setting query(final String _sql, final String name) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, name);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final Setting _result;
      if(_cursor.moveToFirst()) {
        // A NULL value column becomes a null value field instead of the string getString might
        // give.
        _result = new Setting(_cursor.getString(_cursorIndexOfName),
            _cursor.isNull(_cursorIndexOfValue) ? null : _cursor.getString(_cursorIndexOfValue));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Setting getSettingByName(final String name) {
    // This query and the one below differ only by a space in the SQL, so both return the same row.
    return query("SELECT * FROM settings WHERE name =?", name);
  }

  @Override
  public Setting getSettingByNameAsync(final String name) {
    return query("SELECT * FROM settings WHERE name = ?", name);
  }

  // No type converters are needed, so the list is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
