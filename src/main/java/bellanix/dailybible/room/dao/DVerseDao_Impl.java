/*
 * Implements DVerseDao against the RoomDatabase it is given, using a prepared insert and a shared
 * delete statement built once in the constructor. Each DAO method runs its SQL and, for queries,
 * copies cursor rows into DVerse objects, turning SQL NULL into a Java null. Both writes run
 * inside a transaction. Each query cursor and each shared or pooled statement is released in a
 * finally block.
 */
package bellanix.dailybible.room.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import bellanix.dailybible.model.DVerse;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DVerseDao_Impl implements DVerseDao {
  private final RoomDatabase __db;

  // Reused for every saveVerse call, this binds a DVerse's five fields into the insert below.
  private final EntityInsertionAdapter<DVerse> __insertionAdapterOfDVerse;

  // Pooled statement for deleteAllVerse, acquired and released around each call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllVerse;

  public DVerseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDVerse = new EntityInsertionAdapter<DVerse>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh id: a DVerse with id
        // 0 becomes a new row, while one with id 7 replaces row 7.
        return "INSERT OR REPLACE INTO `DV` (`_id`,`dvdate`,`dvver`,`data`,`datatype`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DVerse value) {
        stmt.bindLong(1, value.getId());
        // Android's bindString rejects null, so null fields are bound with bindNull instead.
        if (value.getDvDate() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDvDate());
        }
        if (value.getDvVer() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDvVer());
        }
        if (value.getData() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getData());
        }
        if (value.getDataType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDataType());
        }
      }
    };
    this.__preparedStmtOfDeleteAllVerse = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete from DV";
        return _query;
      }
    };
  }

  @Override
  public long saveVerse(final DVerse data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId gives the SQLite row id of the inserted or replacing row.
      final long _result = __insertionAdapterOfDVerse.insertAndReturnId(data);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllVerse() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllVerse.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement goes back to the shared pool only after the transaction ends, so the next
      // call can reuse it.
      __preparedStmtOfDeleteAllVerse.release(_stmt);
    }
  }

  @Override
  public List<DVerse> getAll() {
    final String _sql = "Select * from DV";
    // No arguments are bound; the query object is pooled and must be released, which the finally
    // block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name, and a missing column throws rather than
      // reading the wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfDvDate = CursorUtil.getColumnIndexOrThrow(_cursor, "dvdate");
      final int _cursorIndexOfDvVer = CursorUtil.getColumnIndexOrThrow(_cursor, "dvver");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfDataType = CursorUtil.getColumnIndexOrThrow(_cursor, "datatype");
      // The list is sized to the row count up front, and an empty table yields an empty list, not
      // null.
      final List<DVerse> _result = new ArrayList<DVerse>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DVerse _item;
        _item = new DVerse();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpDvDate;
        // Each nullable text column is tested with isNull first, so SQL NULL maps to a null field.
        if (_cursor.isNull(_cursorIndexOfDvDate)) {
          _tmpDvDate = null;
        } else {
          _tmpDvDate = _cursor.getString(_cursorIndexOfDvDate);
        }
        _item.setDvDate(_tmpDvDate);
        final String _tmpDvVer;
        if (_cursor.isNull(_cursorIndexOfDvVer)) {
          _tmpDvVer = null;
        } else {
          _tmpDvVer = _cursor.getString(_cursorIndexOfDvVer);
        }
        _item.setDvVer(_tmpDvVer);
        final String _tmpData;
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmpData = null;
        } else {
          _tmpData = _cursor.getString(_cursorIndexOfData);
        }
        _item.setData(_tmpData);
        final String _tmpDataType;
        if (_cursor.isNull(_cursorIndexOfDataType)) {
          _tmpDataType = null;
        } else {
          _tmpDataType = _cursor.getString(_cursorIndexOfDataType);
        }
        _item.setDataType(_tmpDataType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DVerse getVerse(final String date, final String version) {
    final String _sql = "Select * from DV where dvdate = ? and dvver = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null argument binds SQL NULL, and dvdate = NULL is never true, so passing a null date or
    // version always yields no row and a null result.
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    _argIndex = 2;
    if (version == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, version);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfDvDate = CursorUtil.getColumnIndexOrThrow(_cursor, "dvdate");
      final int _cursorIndexOfDvVer = CursorUtil.getColumnIndexOrThrow(_cursor, "dvver");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfDataType = CursorUtil.getColumnIndexOrThrow(_cursor, "datatype");
      final DVerse _result;
      // Only the first matching row is read, so if several rows share a date and version the rest
      // are ignored.
      if(_cursor.moveToFirst()) {
        _result = new DVerse();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpDvDate;
        if (_cursor.isNull(_cursorIndexOfDvDate)) {
          _tmpDvDate = null;
        } else {
          _tmpDvDate = _cursor.getString(_cursorIndexOfDvDate);
        }
        _result.setDvDate(_tmpDvDate);
        final String _tmpDvVer;
        if (_cursor.isNull(_cursorIndexOfDvVer)) {
          _tmpDvVer = null;
        } else {
          _tmpDvVer = _cursor.getString(_cursorIndexOfDvVer);
        }
        _result.setDvVer(_tmpDvVer);
        final String _tmpData;
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmpData = null;
        } else {
          _tmpData = _cursor.getString(_cursorIndexOfData);
        }
        _result.setData(_tmpData);
        final String _tmpDataType;
        if (_cursor.isNull(_cursorIndexOfDataType)) {
          _tmpDataType = null;
        } else {
          _tmpDataType = _cursor.getString(_cursorIndexOfDataType);
        }
        _result.setDataType(_tmpDataType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed, since every DV column maps to an int or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
