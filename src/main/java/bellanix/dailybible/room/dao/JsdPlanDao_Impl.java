/*
 * Saves JSDPlan rows and exposes them as LiveData through Room. savePlan inserts one plan inside a
 * transaction and returns its row id. getAll reruns its query each time the table changes and maps
 * every row to a JsdPlan, newest id first.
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

import bellanix.dailybible.model.JsdPlan;

@SuppressWarnings({"unchecked", "deprecation"})
public final class JsdPlanDao_Impl implements JsdPlanDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<JsdPlan> __insertionAdapterOfJsdPlan;

  public JsdPlanDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfJsdPlan = new EntityInsertionAdapter<JsdPlan>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) maps an id of 0 to NULL so the database allocates the id, and a nonzero
        // duplicate id aborts the insert with an exception.
        return "INSERT OR ABORT INTO `JSDPlan` (`_id`,`title`,`data`,`url`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, JsdPlan value) {
        stmt.bindLong(1, value.getId());
        // Title and data are bound without a null check, so both must be non-null; only url may be
        // null, in which case it binds NULL.
        stmt.bindString(2, value.getTitle());
        stmt.bindString(3, value.getData());
        if (value.getUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUrl());
        }
      }
    };
  }

  @Override
  public long savePlan(final JsdPlan plan) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the id of the new row, which is the database-assigned id when the plan's id was 0.
      final long _result = __insertionAdapterOfJsdPlan.insertAndReturnId(plan);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<JsdPlan>> getAll() {
    final String _sql = "SELECT * FROM JSDPlan ORDER BY _id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches JSDPlan so that any insert runs call() again with the same statement acquired above.
    return __db.getInvalidationTracker().createLiveData(new String[]{"JSDPlan"}, false, new Callable<List<JsdPlan>>() {
      @Override
      public List<JsdPlan> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          // Each column is read back as nullable, even though savePlan requires title and data.
          final List<JsdPlan> _result = new ArrayList<JsdPlan>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final JsdPlan _item = new JsdPlan();
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _item.setTitle(_cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle));
            _item.setData(_cursor.isNull(_cursorIndexOfData) ? null : _cursor.getString(_cursorIndexOfData));
            _item.setUrl(_cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only when the Callable is finalized, since each rerun reuses the statement.
        _statement.release();
      }
    });
  }

  // No type converters are required for these integer and text columns.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
