/*
 * Maps PurchaseRecord objects to rows of the billing_purchase_record table and back, using Room on
 * top of SQLite. The constructor builds three write adapters once. Each adapter pairs one SQL
 * statement with a bind routine that places the record's eight fields into numbered parameters,
 * and each write runs inside its own transaction on the shared database. Blocking reads take a
 * pooled query, bind the argument, walk a cursor and rebuild records column by column, then
 * release the cursor and the query in finally blocks. The three Flow reads bind their argument
 * once and hand Room a callable, which Room runs again whenever the table changes and emits as a
 * fresh list. Boolean fields are stored as 1, 0 or NULL, and on reading any nonzero value counts
 * as true.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dorrerex.billing_android_sdk.persistence.entity.PurchaseRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PurchaseRecordDao_Impl implements PurchaseRecordDao {
  // Database that every statement here runs against; its transactions and its table-change
  // tracking are shared by the adapters, the blocking reads and the Flow queries.
  private final RoomDatabase __db;

  // Insertion statement reused by save; its bind routine fills all eight columns in the order the
  // INSERT names them.
  private final EntityInsertionAdapter<PurchaseRecord> __insertionAdapterOfPurchaseRecord;

  // Deletion statement reused by delete; only the id is bound, so the other fields of the passed
  // record play no part.
  private final EntityDeletionOrUpdateAdapter<PurchaseRecord> __deletionAdapterOfPurchaseRecord;

  // Update statement reused by update; it binds the same eight columns as insertion, plus the id a
  // second time for the WHERE clause.
  private final EntityDeletionOrUpdateAdapter<PurchaseRecord> __updateAdapterOfPurchaseRecord;

  // Builds the three write adapters up front against the given database, so that save, delete and
  // update can reuse them for every call instead of rebuilding the SQL each time.
  public PurchaseRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPurchaseRecord = new EntityInsertionAdapter<PurchaseRecord>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 is turned into NULL by nullif, so SQLite assigns a fresh rowid; any other id
        // is inserted as given, and a clash replaces the stored row.
        return "INSERT OR REPLACE INTO `billing_purchase_record` (`id`,`purchaseToken`,`productId`,`isAcknowledged`,`isConsumed`,`isActive`,`purchaseTime`,`purchaseObject`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      // Parameter positions must match the column list in createQuery: 1 id, 2 token, 3 product
      // IDs into productId, 4 to 6 the three flags, 7 time, 8 the JSON string into purchaseObject.
      // Reordering either side without the other stores values in the wrong columns.
      @Override
      public void bind(SupportSQLiteStatement stmt, PurchaseRecord value) {
        // The id is bound as a plain number even when it is 0; the nullif in the SQL is what turns
        // 0 into NULL, so this line must stay a bindLong.
        stmt.bindLong(1, value.getId());
        if (value.getPurchaseToken() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPurchaseToken());
        }
        // The value of getProductIDs is written to the productId column, so the getter and the
        // column carry different names; a rename has to touch both the SQL and this binding.
        if (value.getProductIDs() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getProductIDs());
        }
        final Integer _tmp;
        // A nullable Boolean becomes a SQLite integer: null binds NULL, true binds 1 and false
        // binds 0. For example, a record with isAcknowledged true and isConsumed null binds 1 at
        // position 4 and NULL at position 5.
        _tmp = value.isAcknowledged() == null ? null : (value.isAcknowledged() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        final Integer _tmp_1;
        _tmp_1 = value.isConsumed() == null ? null : (value.isConsumed() ? 1 : 0);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        final Integer _tmp_2;
        _tmp_2 = value.isActive() == null ? null : (value.isActive() ? 1 : 0);
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_2);
        }
        // The purchase time is a nullable Long and is bound as an integer with no conversion, so
        // whatever unit the record holds is stored unchanged.
        if (value.getPurchaseTime() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getPurchaseTime());
        }
        // The JSON string is stored as text in the purchaseObject column, and the read paths hand
        // it back verbatim as the record's last constructor argument.
        if (value.getJsonString() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getJsonString());
        }
      }
    };
    this.__deletionAdapterOfPurchaseRecord = new EntityDeletionOrUpdateAdapter<PurchaseRecord>(__db) {
      @Override
      public String createQuery() {
        // Only the primary key matters here. A record whose other fields differ from the stored
        // row still deletes that row, and an id with no matching row deletes nothing.
        return "DELETE FROM `billing_purchase_record` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PurchaseRecord value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfPurchaseRecord = new EntityDeletionOrUpdateAdapter<PurchaseRecord>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint failure abort the statement with an exception rather than
        // replace or ignore a row. The row is found by id, and its id column is set to that same
        // value.
        return "UPDATE OR ABORT `billing_purchase_record` SET `id` = ?,`purchaseToken` = ?,`productId` = ?,`isAcknowledged` = ?,`isConsumed` = ?,`isActive` = ?,`purchaseTime` = ?,`purchaseObject` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PurchaseRecord value) {
        // Positions 1 to 8 follow the insertion order exactly; keep the two bind routines in step
        // whenever a column is added or moved.
        stmt.bindLong(1, value.getId());
        if (value.getPurchaseToken() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPurchaseToken());
        }
        if (value.getProductIDs() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getProductIDs());
        }
        final Integer _tmp;
        _tmp = value.isAcknowledged() == null ? null : (value.isAcknowledged() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        final Integer _tmp_1;
        _tmp_1 = value.isConsumed() == null ? null : (value.isConsumed() ? 1 : 0);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        final Integer _tmp_2;
        _tmp_2 = value.isActive() == null ? null : (value.isActive() ? 1 : 0);
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_2);
        }
        if (value.getPurchaseTime() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getPurchaseTime());
        }
        if (value.getJsonString() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getJsonString());
        }
        // Position 9 feeds the WHERE clause. Because it is the same id as position 1, update can
        // only rewrite the row it finds and cannot move a row to another id.
        stmt.bindLong(9, value.getId());
      }
    };
  }

  @Override
  public long save(final PurchaseRecord purchaseRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId fills the statement through the bind routine above and executes it. A
      // clash on the key replaces the stored row, as the SQL's OR REPLACE directs.
      long _result = __insertionAdapterOfPurchaseRecord.insertAndReturnId(purchaseRecord);
      // Success is marked only after the insert returns. If the insert throws, this line is
      // skipped and endTransaction in the finally block rolls the work back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction runs on every path, success or exception; without it the transaction opened
      // above would stay open on this thread.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final PurchaseRecord purchaseRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfPurchaseRecord.handle(purchaseRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final PurchaseRecord purchaseRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfPurchaseRecord.handle(purchaseRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public PurchaseRecord getById(final int id) {
    final String _sql = "Select * from billing_purchase_record where id = ?";
    // acquire takes a query object from Room's shared pool, sized for one argument. It is returned
    // in the finally block so the pool can hand it out again.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Throws if the calling thread is inside a suspending transaction, where blocking reads must
    // not run; the check comes before any query work.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once by name rather than by position, so the column order of
      // SELECT * does not matter; a missing column throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPurchaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseToken");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      final int _cursorIndexOfAcknowledged = CursorUtil.getColumnIndexOrThrow(_cursor, "isAcknowledged");
      final int _cursorIndexOfConsumed = CursorUtil.getColumnIndexOrThrow(_cursor, "isConsumed");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
      final int _cursorIndexOfPurchaseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseTime");
      final int _cursorIndexOfPurchaseObject = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseObject");
      final PurchaseRecord _result;
      // Only the first row is read, and any further rows are ignored. An empty cursor makes
      // moveToFirst return false, which leads to the null result.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpPurchaseToken;
        // isNull is checked before each nullable column is read, so a stored NULL comes back as
        // null. This matters most for getLong, which would otherwise report a default such as 0.
        if (_cursor.isNull(_cursorIndexOfPurchaseToken)) {
          _tmpPurchaseToken = null;
        } else {
          _tmpPurchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
        }
        final String _tmpProductId;
        if (_cursor.isNull(_cursorIndexOfProductId)) {
          _tmpProductId = null;
        } else {
          _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
        }
        final Boolean _tmpAcknowledged;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfAcknowledged)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfAcknowledged);
        }
        // Converts the integer back to a Boolean: NULL gives null, 0 gives false and any other
        // value gives true, so a stored 2 would read as true.
        _tmpAcknowledged = _tmp == null ? null : _tmp != 0;
        final Boolean _tmpConsumed;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfConsumed)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfConsumed);
        }
        _tmpConsumed = _tmp_1 == null ? null : _tmp_1 != 0;
        final Boolean _tmpActive;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfActive)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfActive);
        }
        _tmpActive = _tmp_2 == null ? null : _tmp_2 != 0;
        final Long _tmpPurchaseTime;
        if (_cursor.isNull(_cursorIndexOfPurchaseTime)) {
          _tmpPurchaseTime = null;
        } else {
          _tmpPurchaseTime = _cursor.getLong(_cursorIndexOfPurchaseTime);
        }
        final String _tmpPurchaseObject;
        if (_cursor.isNull(_cursorIndexOfPurchaseObject)) {
          _tmpPurchaseObject = null;
        } else {
          _tmpPurchaseObject = _cursor.getString(_cursorIndexOfPurchaseObject);
        }
        // Constructor arguments follow the order id, token, product id, acknowledged, consumed,
        // active, time, JSON; this must match the order of PurchaseRecord's parameters.
        _result = new PurchaseRecord(_tmpId,_tmpPurchaseToken,_tmpProductId,_tmpAcknowledged,_tmpConsumed,_tmpActive,_tmpPurchaseTime,_tmpPurchaseObject);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when mapping a row throws, so neither
      // leaks on failure.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PurchaseRecord getByToken(final String token) {
    final String _sql = "Select * from billing_purchase_record where purchaseToken= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (token == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, token);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPurchaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseToken");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      final int _cursorIndexOfAcknowledged = CursorUtil.getColumnIndexOrThrow(_cursor, "isAcknowledged");
      final int _cursorIndexOfConsumed = CursorUtil.getColumnIndexOrThrow(_cursor, "isConsumed");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
      final int _cursorIndexOfPurchaseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseTime");
      final int _cursorIndexOfPurchaseObject = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseObject");
      final PurchaseRecord _result;
      // The query has no ORDER BY, so if several rows share a token, the one returned is whichever
      // SQLite yields first.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpPurchaseToken;
        if (_cursor.isNull(_cursorIndexOfPurchaseToken)) {
          _tmpPurchaseToken = null;
        } else {
          _tmpPurchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
        }
        final String _tmpProductId;
        if (_cursor.isNull(_cursorIndexOfProductId)) {
          _tmpProductId = null;
        } else {
          _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
        }
        final Boolean _tmpAcknowledged;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfAcknowledged)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfAcknowledged);
        }
        _tmpAcknowledged = _tmp == null ? null : _tmp != 0;
        final Boolean _tmpConsumed;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfConsumed)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfConsumed);
        }
        _tmpConsumed = _tmp_1 == null ? null : _tmp_1 != 0;
        final Boolean _tmpActive;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfActive)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfActive);
        }
        _tmpActive = _tmp_2 == null ? null : _tmp_2 != 0;
        final Long _tmpPurchaseTime;
        if (_cursor.isNull(_cursorIndexOfPurchaseTime)) {
          _tmpPurchaseTime = null;
        } else {
          _tmpPurchaseTime = _cursor.getLong(_cursorIndexOfPurchaseTime);
        }
        final String _tmpPurchaseObject;
        if (_cursor.isNull(_cursorIndexOfPurchaseObject)) {
          _tmpPurchaseObject = null;
        } else {
          _tmpPurchaseObject = _cursor.getString(_cursorIndexOfPurchaseObject);
        }
        _result = new PurchaseRecord(_tmpId,_tmpPurchaseToken,_tmpProductId,_tmpAcknowledged,_tmpConsumed,_tmpActive,_tmpPurchaseTime,_tmpPurchaseObject);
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
  public PurchaseRecord getByProductId(final String productId) {
    final String _sql = "Select * from billing_purchase_record where productId= ? and isAcknowledged = 1 and isConsumed = 0 order by id desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (productId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, productId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPurchaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseToken");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      final int _cursorIndexOfAcknowledged = CursorUtil.getColumnIndexOrThrow(_cursor, "isAcknowledged");
      final int _cursorIndexOfConsumed = CursorUtil.getColumnIndexOrThrow(_cursor, "isConsumed");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
      final int _cursorIndexOfPurchaseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseTime");
      final int _cursorIndexOfPurchaseObject = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseObject");
      final PurchaseRecord _result;
      // LIMIT 1 leaves at most one row, so moveToFirst alone decides between a record and null.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpPurchaseToken;
        if (_cursor.isNull(_cursorIndexOfPurchaseToken)) {
          _tmpPurchaseToken = null;
        } else {
          _tmpPurchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
        }
        final String _tmpProductId;
        if (_cursor.isNull(_cursorIndexOfProductId)) {
          _tmpProductId = null;
        } else {
          _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
        }
        final Boolean _tmpAcknowledged;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfAcknowledged)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfAcknowledged);
        }
        _tmpAcknowledged = _tmp == null ? null : _tmp != 0;
        final Boolean _tmpConsumed;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfConsumed)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfConsumed);
        }
        _tmpConsumed = _tmp_1 == null ? null : _tmp_1 != 0;
        final Boolean _tmpActive;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfActive)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfActive);
        }
        _tmpActive = _tmp_2 == null ? null : _tmp_2 != 0;
        final Long _tmpPurchaseTime;
        if (_cursor.isNull(_cursorIndexOfPurchaseTime)) {
          _tmpPurchaseTime = null;
        } else {
          _tmpPurchaseTime = _cursor.getLong(_cursorIndexOfPurchaseTime);
        }
        final String _tmpPurchaseObject;
        if (_cursor.isNull(_cursorIndexOfPurchaseObject)) {
          _tmpPurchaseObject = null;
        } else {
          _tmpPurchaseObject = _cursor.getString(_cursorIndexOfPurchaseObject);
        }
        _result = new PurchaseRecord(_tmpId,_tmpPurchaseToken,_tmpProductId,_tmpAcknowledged,_tmpConsumed,_tmpActive,_tmpPurchaseTime,_tmpPurchaseObject);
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
  public PurchaseRecord getByProductIdAsync(final String productId) {
    final String _sql = "Select * from billing_purchase_record where productId= ? and isAcknowledged = 1 and isConsumed = 0 order by id desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (productId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, productId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPurchaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseToken");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      final int _cursorIndexOfAcknowledged = CursorUtil.getColumnIndexOrThrow(_cursor, "isAcknowledged");
      final int _cursorIndexOfConsumed = CursorUtil.getColumnIndexOrThrow(_cursor, "isConsumed");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
      final int _cursorIndexOfPurchaseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseTime");
      final int _cursorIndexOfPurchaseObject = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseObject");
      final PurchaseRecord _result;
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpPurchaseToken;
        if (_cursor.isNull(_cursorIndexOfPurchaseToken)) {
          _tmpPurchaseToken = null;
        } else {
          _tmpPurchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
        }
        final String _tmpProductId;
        if (_cursor.isNull(_cursorIndexOfProductId)) {
          _tmpProductId = null;
        } else {
          _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
        }
        final Boolean _tmpAcknowledged;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfAcknowledged)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfAcknowledged);
        }
        _tmpAcknowledged = _tmp == null ? null : _tmp != 0;
        final Boolean _tmpConsumed;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfConsumed)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfConsumed);
        }
        _tmpConsumed = _tmp_1 == null ? null : _tmp_1 != 0;
        final Boolean _tmpActive;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfActive)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfActive);
        }
        _tmpActive = _tmp_2 == null ? null : _tmp_2 != 0;
        final Long _tmpPurchaseTime;
        if (_cursor.isNull(_cursorIndexOfPurchaseTime)) {
          _tmpPurchaseTime = null;
        } else {
          _tmpPurchaseTime = _cursor.getLong(_cursorIndexOfPurchaseTime);
        }
        final String _tmpPurchaseObject;
        if (_cursor.isNull(_cursorIndexOfPurchaseObject)) {
          _tmpPurchaseObject = null;
        } else {
          _tmpPurchaseObject = _cursor.getString(_cursorIndexOfPurchaseObject);
        }
        _result = new PurchaseRecord(_tmpId,_tmpPurchaseToken,_tmpProductId,_tmpAcknowledged,_tmpConsumed,_tmpActive,_tmpPurchaseTime,_tmpPurchaseObject);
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
  public Flow<List<PurchaseRecord>> getProductsByProductId(final String productId) {
    final String _sql = "Select * from billing_purchase_record where productId= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The argument is bound once here and reused by every later run of the callable, so each
    // emission filters on the same product id.
    if (productId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, productId);
    }
    // false means the query is not wrapped in a transaction. The table array is what Room watches,
    // so a write to any row of that table, whether it matches or not, triggers a fresh query and
    // emission.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"billing_purchase_record"}, new Callable<List<PurchaseRecord>>() {
      @Override
      public List<PurchaseRecord> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPurchaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseToken");
          final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
          final int _cursorIndexOfAcknowledged = CursorUtil.getColumnIndexOrThrow(_cursor, "isAcknowledged");
          final int _cursorIndexOfConsumed = CursorUtil.getColumnIndexOrThrow(_cursor, "isConsumed");
          final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfPurchaseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseTime");
          final int _cursorIndexOfPurchaseObject = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseObject");
          // The list is presized to the row count. When no rows match, an empty list is emitted
          // rather than null.
          final List<PurchaseRecord> _result = new ArrayList<PurchaseRecord>(_cursor.getCount());
          // moveToNext starts just before the first row, so the loop visits every row once and
          // stops after the last.
          while(_cursor.moveToNext()) {
            final PurchaseRecord _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpPurchaseToken;
            if (_cursor.isNull(_cursorIndexOfPurchaseToken)) {
              _tmpPurchaseToken = null;
            } else {
              _tmpPurchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
            }
            final String _tmpProductId;
            if (_cursor.isNull(_cursorIndexOfProductId)) {
              _tmpProductId = null;
            } else {
              _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
            }
            final Boolean _tmpAcknowledged;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfAcknowledged)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfAcknowledged);
            }
            _tmpAcknowledged = _tmp == null ? null : _tmp != 0;
            final Boolean _tmpConsumed;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfConsumed)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfConsumed);
            }
            _tmpConsumed = _tmp_1 == null ? null : _tmp_1 != 0;
            final Boolean _tmpActive;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfActive)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfActive);
            }
            _tmpActive = _tmp_2 == null ? null : _tmp_2 != 0;
            final Long _tmpPurchaseTime;
            if (_cursor.isNull(_cursorIndexOfPurchaseTime)) {
              _tmpPurchaseTime = null;
            } else {
              _tmpPurchaseTime = _cursor.getLong(_cursorIndexOfPurchaseTime);
            }
            final String _tmpPurchaseObject;
            if (_cursor.isNull(_cursorIndexOfPurchaseObject)) {
              _tmpPurchaseObject = null;
            } else {
              _tmpPurchaseObject = _cursor.getString(_cursorIndexOfPurchaseObject);
            }
            _item = new PurchaseRecord(_tmpId,_tmpPurchaseToken,_tmpProductId,_tmpAcknowledged,_tmpConsumed,_tmpActive,_tmpPurchaseTime,_tmpPurchaseObject);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run; the query object has to survive for later
          // runs, so it is not released here.
          _cursor.close();
        }
      }

      // The pooled query is released only when the garbage collector finalizes this callable,
      // because the Flow may run the callable any number of times before then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<List<PurchaseRecord>> getAcknowledgedProducts(final boolean isAcknowledged) {
    final String _sql = "Select * from billing_purchase_record where isConsumed = 0 and isAcknowledged = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp = isAcknowledged ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    return CoroutinesRoom.createFlow(__db, false, new String[]{"billing_purchase_record"}, new Callable<List<PurchaseRecord>>() {
      @Override
      public List<PurchaseRecord> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPurchaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseToken");
          final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
          final int _cursorIndexOfAcknowledged = CursorUtil.getColumnIndexOrThrow(_cursor, "isAcknowledged");
          final int _cursorIndexOfConsumed = CursorUtil.getColumnIndexOrThrow(_cursor, "isConsumed");
          final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfPurchaseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseTime");
          final int _cursorIndexOfPurchaseObject = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseObject");
          final List<PurchaseRecord> _result = new ArrayList<PurchaseRecord>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PurchaseRecord _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpPurchaseToken;
            if (_cursor.isNull(_cursorIndexOfPurchaseToken)) {
              _tmpPurchaseToken = null;
            } else {
              _tmpPurchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
            }
            final String _tmpProductId;
            if (_cursor.isNull(_cursorIndexOfProductId)) {
              _tmpProductId = null;
            } else {
              _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
            }
            final Boolean _tmpAcknowledged;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfAcknowledged)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfAcknowledged);
            }
            _tmpAcknowledged = _tmp == null ? null : _tmp != 0;
            final Boolean _tmpConsumed;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfConsumed)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfConsumed);
            }
            _tmpConsumed = _tmp_1 == null ? null : _tmp_1 != 0;
            final Boolean _tmpActive;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfActive)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfActive);
            }
            _tmpActive = _tmp_2 == null ? null : _tmp_2 != 0;
            final Long _tmpPurchaseTime;
            if (_cursor.isNull(_cursorIndexOfPurchaseTime)) {
              _tmpPurchaseTime = null;
            } else {
              _tmpPurchaseTime = _cursor.getLong(_cursorIndexOfPurchaseTime);
            }
            final String _tmpPurchaseObject;
            if (_cursor.isNull(_cursorIndexOfPurchaseObject)) {
              _tmpPurchaseObject = null;
            } else {
              _tmpPurchaseObject = _cursor.getString(_cursorIndexOfPurchaseObject);
            }
            _item = new PurchaseRecord(_tmpId,_tmpPurchaseToken,_tmpProductId,_tmpAcknowledged,_tmpConsumed,_tmpActive,_tmpPurchaseTime,_tmpPurchaseObject);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // As with the other Flows, the query goes back to the pool only at finalization, not after
        // each emission.
        _statement.release();
      }
    });
  }

  @Override
  public Flow<List<PurchaseRecord>> getProductByConsumedStatus(final boolean isConsumed) {
    final String _sql = "Select * from billing_purchase_record where isConsumed = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp = isConsumed ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    // Each change to the table produces a newly built list from a fresh cursor; earlier emitted
    // lists are not updated.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"billing_purchase_record"}, new Callable<List<PurchaseRecord>>() {
      @Override
      public List<PurchaseRecord> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPurchaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseToken");
          final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
          final int _cursorIndexOfAcknowledged = CursorUtil.getColumnIndexOrThrow(_cursor, "isAcknowledged");
          final int _cursorIndexOfConsumed = CursorUtil.getColumnIndexOrThrow(_cursor, "isConsumed");
          final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfPurchaseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseTime");
          final int _cursorIndexOfPurchaseObject = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseObject");
          final List<PurchaseRecord> _result = new ArrayList<PurchaseRecord>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PurchaseRecord _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpPurchaseToken;
            if (_cursor.isNull(_cursorIndexOfPurchaseToken)) {
              _tmpPurchaseToken = null;
            } else {
              _tmpPurchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
            }
            final String _tmpProductId;
            if (_cursor.isNull(_cursorIndexOfProductId)) {
              _tmpProductId = null;
            } else {
              _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
            }
            final Boolean _tmpAcknowledged;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfAcknowledged)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfAcknowledged);
            }
            _tmpAcknowledged = _tmp == null ? null : _tmp != 0;
            final Boolean _tmpConsumed;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfConsumed)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfConsumed);
            }
            _tmpConsumed = _tmp_1 == null ? null : _tmp_1 != 0;
            final Boolean _tmpActive;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfActive)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfActive);
            }
            _tmpActive = _tmp_2 == null ? null : _tmp_2 != 0;
            final Long _tmpPurchaseTime;
            if (_cursor.isNull(_cursorIndexOfPurchaseTime)) {
              _tmpPurchaseTime = null;
            } else {
              _tmpPurchaseTime = _cursor.getLong(_cursorIndexOfPurchaseTime);
            }
            final String _tmpPurchaseObject;
            if (_cursor.isNull(_cursorIndexOfPurchaseObject)) {
              _tmpPurchaseObject = null;
            } else {
              _tmpPurchaseObject = _cursor.getString(_cursorIndexOfPurchaseObject);
            }
            _item = new PurchaseRecord(_tmpId,_tmpPurchaseToken,_tmpProductId,_tmpAcknowledged,_tmpConsumed,_tmpActive,_tmpPurchaseTime,_tmpPurchaseObject);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<PurchaseRecord> getInvalidPurchases(final List<String> tokens) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("Select * from billing_purchase_record where purchaseToken not in(");
    // tokens must not be null, since size() is called on it directly before any query work.
    final int _inputSize = tokens.size();
    // An empty list appends no placeholders and gives "not in()"; SQLite treats NOT IN with an
    // empty list as true, so every stored row would then be returned.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the list size, so acquire sizes the pooled query for exactly those
    // bindings.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Tokens are bound in list order starting at index 1. A null element binds NULL, and by SQL
    // rules a NULL inside NOT IN makes the test unknown for every non-matching token, so that row
    // is excluded.
    for (String _item : tokens) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    // With a non-empty list, rows whose purchaseToken is NULL are never returned, since NULL NOT
    // IN (...) does not evaluate to true.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPurchaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseToken");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      final int _cursorIndexOfAcknowledged = CursorUtil.getColumnIndexOrThrow(_cursor, "isAcknowledged");
      final int _cursorIndexOfConsumed = CursorUtil.getColumnIndexOrThrow(_cursor, "isConsumed");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
      final int _cursorIndexOfPurchaseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseTime");
      final int _cursorIndexOfPurchaseObject = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseObject");
      final List<PurchaseRecord> _result = new ArrayList<PurchaseRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Named _item_1 to keep it apart from _item, the loop variable over tokens above.
        final PurchaseRecord _item_1;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpPurchaseToken;
        if (_cursor.isNull(_cursorIndexOfPurchaseToken)) {
          _tmpPurchaseToken = null;
        } else {
          _tmpPurchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
        }
        final String _tmpProductId;
        if (_cursor.isNull(_cursorIndexOfProductId)) {
          _tmpProductId = null;
        } else {
          _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
        }
        final Boolean _tmpAcknowledged;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfAcknowledged)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfAcknowledged);
        }
        _tmpAcknowledged = _tmp == null ? null : _tmp != 0;
        final Boolean _tmpConsumed;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfConsumed)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfConsumed);
        }
        _tmpConsumed = _tmp_1 == null ? null : _tmp_1 != 0;
        final Boolean _tmpActive;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfActive)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfActive);
        }
        _tmpActive = _tmp_2 == null ? null : _tmp_2 != 0;
        final Long _tmpPurchaseTime;
        if (_cursor.isNull(_cursorIndexOfPurchaseTime)) {
          _tmpPurchaseTime = null;
        } else {
          _tmpPurchaseTime = _cursor.getLong(_cursorIndexOfPurchaseTime);
        }
        final String _tmpPurchaseObject;
        if (_cursor.isNull(_cursorIndexOfPurchaseObject)) {
          _tmpPurchaseObject = null;
        } else {
          _tmpPurchaseObject = _cursor.getString(_cursorIndexOfPurchaseObject);
        }
        _item_1 = new PurchaseRecord(_tmpId,_tmpPurchaseToken,_tmpProductId,_tmpAcknowledged,_tmpConsumed,_tmpActive,_tmpPurchaseTime,_tmpPurchaseObject);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      // The query goes back to the pool only after the cursor is closed, on both the normal and
      // the exception path.
      _statement.release();
    }
  }

  // Returns an empty list, meaning this DAO relies on no type-converter classes; the Boolean
  // columns are converted inline in the bind and read code instead.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
