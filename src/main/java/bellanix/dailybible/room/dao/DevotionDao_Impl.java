/*
 * Stores and reads Devotion rows through Room, mapping each object to the columns _id, name,
 * hostName, feedUrl, isDefault and sequence. The insert and update adapters both bind through
 * bindDevotion, so they use the same slot order. Every read passes its cursor through
 * readDevotions. The list queries return LiveData that reruns its SQL whenever the Devotion table
 * changes, while getDevotionById reads once on the calling thread. Each write runs in its own
 * transaction, which commits only if setTransactionSuccessful is reached.
 */
package bellanix.dailybible.room.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import bellanix.dailybible.model.Devotion;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DevotionDao_Impl implements DevotionDao {
  private final RoomDatabase __db;

  // Writes with INSERT OR REPLACE, so a Devotion whose _id already exists overwrites that row
  // instead of failing.
  private final EntityInsertionAdapter<Devotion> __insertionAdapterOfDevotion;

  // Runs UPDATE OR REPLACE keyed on _id, so a Devotion whose id matches no row changes nothing.
  private final EntityDeletionOrUpdateAdapter<Devotion> __updateAdapterOfDevotion;

  public DevotionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDevotion = new EntityInsertionAdapter<Devotion>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Devotion` (`_id`,`name`,`hostName`,`feedUrl`,`isDefault`,`sequence`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Devotion value) {
        bindDevotion(stmt, value);
      }
    };
    this.__updateAdapterOfDevotion = new EntityDeletionOrUpdateAdapter<Devotion>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `Devotion` SET `_id` = ?,`name` = ?,`hostName` = ?,`feedUrl` = ?,`isDefault` = ?,`sequence` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Devotion value) {
        bindDevotion(stmt, value);
        // Slot 7 is the WHERE _id value and repeats the id already bound to slot 1, so the row
        // keeps its key.
        stmt.bindLong(7, value.id);
      }
    };
  }

  // Binds slots 1 to 6 in the column order both statements share: the id, three nullable strings
  // in slots 2 to 4, isDefault as 1 or 0, then sequence.
  private static void bindDevotion(SupportSQLiteStatement stmt, Devotion value) {
    stmt.bindLong(1, value.id);
    String[] _columns = {value.devotionName, value.hostName, value.feedUrl};
    for (int _i = 0; _i < _columns.length; _i++) {
      if (_columns[_i] == null) {
        // The loop index is offset by 2 because slot 1 holds the id, and a null field becomes SQL
        // NULL; for example, a null feedUrl at index 2 binds NULL to slot 4.
        stmt.bindNull(_i + 2);
      } else {
        stmt.bindString(_i + 2, _columns[_i]);
      }
    }
    // True is stored as 1 and false as 0, which is the value getDefaultDevotions matches with
    // isDefault = 1.
    stmt.bindLong(5, value.isDefault ? 1 : 0);
    stmt.bindLong(6, value.sequence);
  }

  // Looks up each column index once by name, throwing if a column is absent, then walks the cursor
  // from its current position and builds one Devotion per row.
  private static List<Devotion> readDevotions(Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
    final int _cursorIndexOfDevotionName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfHostName = CursorUtil.getColumnIndexOrThrow(_cursor, "hostName");
    final int _cursorIndexOfFeedUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "feedUrl");
    final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefault");
    final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
    final List<Devotion> _result = new ArrayList<Devotion>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final Devotion _item = new Devotion();
      _item.id = _cursor.getInt(_cursorIndexOfId);
      _item.devotionName = _cursor.isNull(_cursorIndexOfDevotionName) ? null : _cursor.getString(_cursorIndexOfDevotionName);
      _item.hostName = _cursor.isNull(_cursorIndexOfHostName) ? null : _cursor.getString(_cursorIndexOfHostName);
      _item.feedUrl = _cursor.isNull(_cursorIndexOfFeedUrl) ? null : _cursor.getString(_cursorIndexOfFeedUrl);
      _item.isDefault = _cursor.getInt(_cursorIndexOfIsDefault) != 0;
      _item.sequence = _cursor.getInt(_cursorIndexOfSequence);
      _result.add(_item);
    }
    return _result;
  }

  private LiveData<List<Devotion>> queryDevotions(final String _sql) {
    // Uses zero arguments because both callers pass SQL with no placeholders, and this one
    // statement is reused on every rerun.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData watches the Devotion table and calls the Callable again after each change;
    // false means the read is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Devotion"}, false, new Callable<List<Devotion>>() {
      @Override
      public List<Devotion> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readDevotions(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The shared statement goes back to Room's pool only when this Callable is finalized,
        // because every rerun needs it.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<Devotion>> getDevotions() {
    return queryDevotions("SELECT * FROM Devotion ORDER BY sequence ASC");
  }

  @Override
  public LiveData<List<Devotion>> getDefaultDevotions() {
    return queryDevotions("SELECT * FROM Devotion WHERE isDefault = 1 ORDER BY sequence ASC");
  }

  @Override
  public void setDevotions(final List<Devotion> devotions) {
    // Inserts the whole list in one transaction; if any row throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back the entire batch.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDevotion.insert(devotions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Devotion getDevotionById(final int id) {
    final String _sql = "SELECT * FROM Devotion WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Devotion> _rows = readDevotions(_cursor);
      // Returns the first matching row, or null when no row has this id.
      return _rows.isEmpty() ? null : _rows.get(0);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteDifferent(final int[] ids) {
    __db.assertNotSuspendingTransaction();
    // Builds one placeholder per id; for example, ids {3, 7} give DELETE FROM Devotion WHERE _id
    // NOT IN (?,?) with 3 and 7 bound to slots 1 and 2, which removes every other row.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM Devotion WHERE _id NOT IN (");
    final int _inputSize = ids.length;
    // An empty array gives NOT IN (), which SQLite treats as true for every row, so the whole
    // table is deleted.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (int _item : ids) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateDevotion(final List<Devotion> devotion) {
    // Goes through the insertion adapter, so rows whose _id is missing are added and existing ones
    // are replaced, all within one transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDevotion.insert(devotion);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateDevotion(final Devotion devotion) {
    // Unlike the list overload, this changes only an existing row with the same _id and never
    // inserts.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfDevotion.handle(devotion);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // No type converters are needed because every field maps to an integer or string column.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
