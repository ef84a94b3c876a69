/*
 * Persists JsDev rows in the JSDEV table, whose columns are _id, title, des, local and remote.
 * Inserts, updates and deletes each run through an adapter inside their own transaction. The
 * insert and update adapters share bindJsDev, so their first five slots line up. getDev reads at
 * most one row synchronously by its local value, while getAll returns LiveData that requeries,
 * newest id first, whenever JSDEV changes. Both reads fill JsDev through its setters and treat
 * each text column as nullable.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import bellanix.dailybible.model.JsDev;

@SuppressWarnings({"unchecked", "deprecation"})
public final class JsDevDao_Impl implements JsDevDao {
  private final RoomDatabase __db;

  // nullif(?, 0) turns an id of 0 into NULL so the database assigns a fresh id, and any other id
  // is used as given; OR ABORT makes a duplicate id throw and roll back.
  private final EntityInsertionAdapter<JsDev> __insertionAdapterOfJsDev;

  // Deletes by _id alone, so only the id of the passed JsDev matters.
  private final EntityDeletionOrUpdateAdapter<JsDev> __deletionAdapterOfJsDev;

  // Runs UPDATE OR ABORT keyed on _id; slot 1 takes the id directly with no nullif, so an id of 0
  // only matches a row whose _id is 0.
  private final EntityDeletionOrUpdateAdapter<JsDev> __updateAdapterOfJsDev;

  public JsDevDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfJsDev = new EntityInsertionAdapter<JsDev>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `JSDEV` (`_id`,`title`,`des`,`local`,`remote`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, JsDev value) {
        bindJsDev(stmt, value);
      }
    };
    this.__deletionAdapterOfJsDev = new EntityDeletionOrUpdateAdapter<JsDev>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `JSDEV` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, JsDev value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfJsDev = new EntityDeletionOrUpdateAdapter<JsDev>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `JSDEV` SET `_id` = ?,`title` = ?,`des` = ?,`local` = ?,`remote` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, JsDev value) {
        bindJsDev(stmt, value);
        // Slot 6 is the WHERE value and equals the id in slot 1, so the key does not change.
        stmt.bindLong(6, value.getId());
      }
    };
  }

  // Binds the id to slot 1 and title, description, local and remote to slots 2 to 5, using NULL
  // for any that are null.
  private static void bindJsDev(SupportSQLiteStatement stmt, JsDev value) {
    stmt.bindLong(1, value.getId());
    String[] _columns = {value.getTitle(), value.getDescription(), value.getLocal(), value.getRemote()};
    for (int _i = 0; _i < _columns.length; _i++) {
      if (_columns[_i] == null) {
        stmt.bindNull(_i + 2);
      } else {
        stmt.bindString(_i + 2, _columns[_i]);
      }
    }
  }

  @Override
  public void save(final JsDev dev) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfJsDev.insert(dev);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final JsDev dev) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfJsDev.handle(dev);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final JsDev dev) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfJsDev.handle(dev);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public JsDev getDev(final String local) {
    final String _sql = "SELECT * FROM JSDEV WHERE local = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null local binds NULL, and because local = NULL is never true in SQL, the lookup then
    // returns null.
    if (local == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, local);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are found by name and throw if the result lacks one.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "des");
      final int _cursorIndexOfLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "local");
      final int _cursorIndexOfRemote = CursorUtil.getColumnIndexOrThrow(_cursor, "remote");
      final JsDev _result;
      // Reads only the first row, matching LIMIT 1; when there is no row the result is null.
      if(_cursor.moveToFirst()) {
        _result = new JsDev();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setTitle(_cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle));
        _result.setDescription(_cursor.isNull(_cursorIndexOfDescription) ? null : _cursor.getString(_cursorIndexOfDescription));
        _result.setLocal(_cursor.isNull(_cursorIndexOfLocal) ? null : _cursor.getString(_cursorIndexOfLocal));
        _result.setRemote(_cursor.isNull(_cursorIndexOfRemote) ? null : _cursor.getString(_cursorIndexOfRemote));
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
  public LiveData<List<JsDev>> getAll() {
    final String _sql = "SELECT * FROM JSDEV ORDER BY _id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Observes the JSDEV table and reruns call() after each change, reusing the statement acquired
    // above on every run.
    return __db.getInvalidationTracker().createLiveData(new String[]{"JSDEV"}, false, new Callable<List<JsDev>>() {
      @Override
      public List<JsDev> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "des");
          final int _cursorIndexOfLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "local");
          final int _cursorIndexOfRemote = CursorUtil.getColumnIndexOrThrow(_cursor, "remote");
          // The list is presized from the row count, and rows arrive highest _id first.
          final List<JsDev> _result = new ArrayList<JsDev>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final JsDev _item = new JsDev();
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _item.setTitle(_cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle));
            _item.setDescription(_cursor.isNull(_cursorIndexOfDescription) ? null : _cursor.getString(_cursorIndexOfDescription));
            _item.setLocal(_cursor.isNull(_cursorIndexOfLocal) ? null : _cursor.getString(_cursorIndexOfLocal));
            _item.setRemote(_cursor.isNull(_cursorIndexOfRemote) ? null : _cursor.getString(_cursorIndexOfRemote));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only when the Callable is finalized, because every rerun needs the statement.
        _statement.release();
      }
    });
  }

  // Empty because every column is text or an integer, so no type converters are required.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
