/*
 * Reads and writes JSMET rows, each holding an id, a name and a value, through Room. The insert
 * and update adapters bind the same three slots, and the update binds the id again for its WHERE
 * clause. deleteMeta reuses one shared prepared statement across calls. Each write runs in its own
 * transaction, and getMeta reads at most one row on the calling thread.
 */
package bellanix.dailybible.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

import bellanix.dailybible.model.JsMet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class JsMetDao_Impl implements JsMetDao {
  private final RoomDatabase __db;

  // An id of 0 becomes NULL through nullif so the database picks a new id; OR ABORT makes a clash
  // throw and roll back.
  private final EntityInsertionAdapter<JsMet> __insertionAdapterOfJsMet;

  private final EntityDeletionOrUpdateAdapter<JsMet> __updateAdapterOfJsMet;

  // Compiled once and lent out by acquire; it must be released after each use so that the next
  // call can take it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteMeta;

  public JsMetDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfJsMet = new EntityInsertionAdapter<JsMet>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `JSMET` (`_id`,`name`,`value`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, JsMet value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getValue() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getValue());
        }
      }
    };
    this.__updateAdapterOfJsMet = new EntityDeletionOrUpdateAdapter<JsMet>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `JSMET` SET `_id` = ?,`name` = ?,`value` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, JsMet value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getValue() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getValue());
        }
        // Slot 4 is the WHERE _id value and equals slot 1, so the row keeps its key.
        stmt.bindLong(4, value.getId());
      }
    };
    this.__preparedStmtOfDeleteMeta = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM JSMET WHERE name = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final JsMet met) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfJsMet.insert(met);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final JsMet met) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfJsMet.handle(met);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMeta(final String name) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMeta.acquire();
    int _argIndex = 1;
    // Removes every row with this name, not just one; a null name binds NULL, which matches no
    // row.
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction even when the delete throws, so the shared statement is
      // never left held.
      __preparedStmtOfDeleteMeta.release(_stmt);
    }
  }

  @Override
  public JsMet getMeta(final String name) {
    final String _sql = "SELECT * FROM JSMET WHERE name = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name and throw if one is missing from the result.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final JsMet _result;
      // Reads only the first match, and returns null when there is none.
      if(_cursor.moveToFirst()) {
        _result = new JsMet();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
        _result.setValue(_cursor.isNull(_cursorIndexOfValue) ? null : _cursor.getString(_cursorIndexOfValue));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converter is needed because the columns are integers and text.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
