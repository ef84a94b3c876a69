/*
 * Saves JSDVerse rows, each with a title, data, url and datatype, and exposes them through Room.
 * saveVerse inserts one verse inside a transaction and returns its row id. getAll returns LiveData
 * that reruns the query whenever JSDVerse changes and maps rows newest id first.
 */
package bellanix.dailybible.room.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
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

import bellanix.dailybible.model.JsdVerse;

@SuppressWarnings({"unchecked", "deprecation"})
public final class JsdVerseDao_Impl implements JsdVerseDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<JsdVerse> __insertionAdapterOfJsdVerse;

  public JsdVerseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfJsdVerse = new EntityInsertionAdapter<JsdVerse>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so the database assigns one, and OR ABORT turns
        // a duplicate id into an exception and a rollback.
        return "INSERT OR ABORT INTO `JSDVerse` (`_id`,`title`,`data`,`url`,`datatype`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, JsdVerse value) {
        stmt.bindLong(1, value.getId());
        // Title and data go through bindString with no null check, so callers must set both; url
        // and datatype may be null and then bind NULL.
        stmt.bindString(2, value.getTitle());
        stmt.bindString(3, value.getData());
        if (value.getUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUrl());
        }
        if (value.getDataType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDataType());
        }
      }
    };
  }

  @Override
  public long saveVerse(final JsdVerse verse) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row's id; if the insert throws, setTransactionSuccessful is skipped and
      // endTransaction rolls back.
      final long _result = __insertionAdapterOfJsdVerse.insertAndReturnId(verse);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<JsdVerse>> getAll() {
    final String _sql = "SELECT * FROM JSDVerse ORDER BY _id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Tracks JSDVerse so each insert reruns call() with the statement acquired above; false means
    // the read runs outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"JSDVerse"}, false, new Callable<List<JsdVerse>>() {
      @Override
      public List<JsdVerse> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          // Indexes come from column names, so a result without datatype makes this throw.
          final int _cursorIndexOfDataType = CursorUtil.getColumnIndexOrThrow(_cursor, "datatype");
          final List<JsdVerse> _result = new ArrayList<JsdVerse>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final JsdVerse _item = new JsdVerse();
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _item.setTitle(_cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle));
            _item.setData(_cursor.isNull(_cursorIndexOfData) ? null : _cursor.getString(_cursorIndexOfData));
            _item.setUrl(_cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl));
            // A NULL datatype column reads back as a null field, matching how saveVerse stores a
            // null one.
            _item.setDataType(_cursor.isNull(_cursorIndexOfDataType) ? null : _cursor.getString(_cursorIndexOfDataType));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only on finalization, since the statement serves every rerun.
        _statement.release();
      }
    });
  }

  // Empty because every column is integer or text and needs no converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
