/*
 * Stores HistoryRecord rows in the billing_history_record table through Room. The constructor
 * builds three statement adapters once: an insert-or-replace, a delete by id and an update by id.
 * Each write method runs one adapter inside its own transaction. Each read decodes rows with
 * readHistoryRecords, either once through queryFirst or again on every table change through a
 * Flow. Insert and update bind columns 1 to 5 through the same bindHistoryRecord. Every path
 * except the Flow first calls assertNotSuspendingTransaction, which rejects calls made inside a
 * suspending transaction.
 */
package com.dorrerex.billing_android_sdk.persistence.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dorrerex.billing_android_sdk.persistence.entity.HistoryRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class HistoryRecordDao_Impl implements HistoryRecordDao {
  // The database that every adapter and query here runs against; its transactions wrap each write.
  private final RoomDatabase __db;

  // Built once and reused for every save, so the INSERT text is prepared by one object rather than
  // on each call.
  private final EntityInsertionAdapter<HistoryRecord> __insertionAdapterOfHistoryRecord;

  private final EntityDeletionOrUpdateAdapter<HistoryRecord> __deletionAdapterOfHistoryRecord;

  private final EntityDeletionOrUpdateAdapter<HistoryRecord> __updateAdapterOfHistoryRecord;

  public HistoryRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHistoryRecord = new EntityInsertionAdapter<HistoryRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh rowid. A record with
        // id 0 becomes a new row, while a record with id 7 replaces row 7 if one exists (OR
        // REPLACE).
        return "INSERT OR REPLACE INTO `billing_history_record` (`id`,`purchaseToken`,`productId`,`purchaseTime`,`historyObject`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoryRecord value) {
        // Binds positions 1 to 5 in the same column order as the INSERT above.
        bindHistoryRecord(stmt, value);
      }
    };
    this.__deletionAdapterOfHistoryRecord = new EntityDeletionOrUpdateAdapter<HistoryRecord>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `billing_history_record` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoryRecord value) {
        // Only the id is bound, so a row is deleted when its id matches, whatever its other fields
        // hold.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfHistoryRecord = new EntityDeletionOrUpdateAdapter<HistoryRecord>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail the statement instead of replacing rows.
        // Setting id to itself leaves the key unchanged.
        return "UPDATE OR ABORT `billing_history_record` SET `id` = ?,`purchaseToken` = ?,`productId` = ?,`purchaseTime` = ?,`historyObject` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoryRecord value) {
        bindHistoryRecord(stmt, value);
        // Position 6 is the WHERE id. Binding the same value as position 1 targets the row the
        // record already has; an id with no stored row updates nothing.
        stmt.bindLong(6, value.getId());
      }
    };
  }

  // Shared by insert and update, whose first five placeholders follow the same column order. The
  // two nullable fields get bindNull so their columns store SQL NULL rather than a value.
  private static void bindHistoryRecord(SupportSQLiteStatement stmt, HistoryRecord value) {
    stmt.bindLong(1, value.getId());
    stmt.bindString(2, value.getPurchaseToken());
    stmt.bindString(3, value.getProductId());
    if (value.getPurchaseTime() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindLong(4, value.getPurchaseTime());
    }
    if (value.getHistoryObject() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getHistoryObject());
    }
  }

  // Looks up each column index by name (throwing if one is missing), so nothing depends on the
  // column order of SELECT *. It then reads every row from the cursor's current position and
  // returns an empty list for an empty result. It does not close the cursor; callers do. The list
  // is pre-sized with getCount to avoid regrowing.
  private static List<HistoryRecord> readHistoryRecords(Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfPurchaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseToken");
    final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
    final int _cursorIndexOfPurchaseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseTime");
    final int _cursorIndexOfHistoryObject = CursorUtil.getColumnIndexOrThrow(_cursor, "historyObject");
    final List<HistoryRecord> _result = new ArrayList<HistoryRecord>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      // purchaseTime and historyObject keep NULL as null via isNull, since getLong would read 0.
      _result.add(new HistoryRecord(_cursor.getInt(_cursorIndexOfId),
          _cursor.getString(_cursorIndexOfPurchaseToken),
          _cursor.getString(_cursorIndexOfProductId),
          _cursor.isNull(_cursorIndexOfPurchaseTime) ? null : _cursor.getLong(_cursorIndexOfPurchaseTime),
          _cursor.isNull(_cursorIndexOfHistoryObject) ? null : _cursor.getString(_cursorIndexOfHistoryObject)));
    }
    return _result;
  }

  // Runs a one-off query on the caller's thread and returns the first row, or null when none
  // match. It decodes every row even though only the first is used. The statement is released in
  // finally, so callers must not touch it after this returns.
  private HistoryRecord queryFirst(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<HistoryRecord> _rows = readHistoryRecords(_cursor);
      return _rows.isEmpty() ? null : _rows.get(0);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long save(final HistoryRecord historyRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid of the inserted or replacing row; the transaction commits only if the
      // insert did not throw.
      long _result = __insertionAdapterOfHistoryRecord.insertAndReturnId(historyRecord);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final HistoryRecord historyRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the UPDATE; a record whose id matches no row changes nothing and raises no
      // error.
      __updateAdapterOfHistoryRecord.handle(historyRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final HistoryRecord historyRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes by id alone; deleting a record that is not stored leaves the table as it was.
      __deletionAdapterOfHistoryRecord.handle(historyRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public HistoryRecord getById(final int id) {
    // Returns null when no row has this id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM billing_history_record WHERE id =?", 1);
    _statement.bindLong(1, id);
    return queryFirst(_statement);
  }

  @Override
  public Flow<List<HistoryRecord>> getHistoryByProductId(final String productId) {
    final String _sql = "SELECT * FROM billing_history_record WHERE productId =? ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, productId);
    // The Flow runs the Callable again whenever billing_history_record is invalidated. Each run
    // reuses the one bound statement and yields rows newest id first, so an insert re-emits the
    // whole list.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"billing_history_record"}, new Callable<List<HistoryRecord>>() {
      @Override
      public List<HistoryRecord> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readHistoryRecords(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is reused across every run of the Flow, so it is released only when the
        // Callable itself is finalized rather than after each query.
        _statement.release();
      }
    });
  }

  @Override
  public HistoryRecord getHistoryByPurchaseToken(final String token) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM billing_history_record WHERE purchaseToken =?", 1);
    _statement.bindString(1, token);
    return queryFirst(_statement);
  }

  @Override
  public HistoryRecord getHistoryByPurchaseTokenAsync(final String token) {
    // Runs the same lookup as getHistoryByPurchaseToken, on the caller's thread, and returns the
    // first match or null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM billing_history_record WHERE purchaseToken = ?", 1);
    _statement.bindString(1, token);
    return queryFirst(_statement);
  }

  // No type converters are needed, so the list is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
