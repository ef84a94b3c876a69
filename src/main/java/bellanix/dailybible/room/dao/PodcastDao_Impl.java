/*
 * Stores and reads Podcast rows in an SQLite table named Podcast through Room, mapping each row's
 * six columns to Podcast fields. The constructor builds one insert adapter and one update adapter.
 * The write methods run these adapters inside a transaction that commits only if the adapter call
 * returns without throwing. The two list queries return LiveData that reruns its query whenever
 * the Podcast table is written. getPodcastById runs once on the calling thread, and
 * deleteDifferent builds its SQL at run time to fit the size of the id array.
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

import bellanix.dailybible.model.Podcast;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PodcastDao_Impl implements PodcastDao {
  // The database that every query and write in this class goes through; its invalidation tracker
  // drives the LiveData queries.
  private final RoomDatabase __db;

  // Binds a Podcast to the insert statement and is reused for every row of a list insert.
  private final EntityInsertionAdapter<Podcast> __insertionAdapterOfPodcast;

  // Binds a Podcast to the update statement, which finds the row by its id.
  private final EntityDeletionOrUpdateAdapter<Podcast> __updateAdapterOfPodcast;

  public PodcastDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPodcast = new EntityInsertionAdapter<Podcast>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a Podcast whose _id already exists overwrite the stored row instead of
        // failing, so setPodcasts can be called again with the same list.
        return "INSERT OR REPLACE INTO `Podcast` (`_id`,`name`,`hostName`,`feedUrl`,`isDefault`,`sequence`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Podcast value) {
        // Bind positions follow the column order in the query above: 1 _id, 2 name, 3 hostName, 4
        // feedUrl, 5 isDefault, 6 sequence.
        stmt.bindLong(1, value.id);
        // Null strings are bound as SQL NULL, which the read paths turn back into null fields.
        if (value.podcastName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.podcastName);
        }
        if (value.hostName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.hostName);
        }
        if (value.feedUrl == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.feedUrl);
        }
        final int _tmp;
        // SQLite has no boolean type, so isDefault is stored as 1 for true and 0 for false;
        // getDefaultPodcasts filters on the value 1.
        _tmp = value.isDefault ? 1 : 0;
        stmt.bindLong(5, _tmp);
        stmt.bindLong(6, value.sequence);
      }
    };
    this.__updateAdapterOfPodcast = new EntityDeletionOrUpdateAdapter<Podcast>(__db) {
      @Override
      public String createQuery() {
        // The id is both set and matched, so the row keeps its key. A Podcast whose id has no
        // stored row changes nothing, and OR ABORT rolls back only this statement on a constraint
        // failure.
        return "UPDATE OR ABORT `Podcast` SET `_id` = ?,`name` = ?,`hostName` = ?,`feedUrl` = ?,`isDefault` = ?,`sequence` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Podcast value) {
        stmt.bindLong(1, value.id);
        if (value.podcastName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.podcastName);
        }
        if (value.hostName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.hostName);
        }
        if (value.feedUrl == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.feedUrl);
        }
        final int _tmp;
        _tmp = value.isDefault ? 1 : 0;
        stmt.bindLong(5, _tmp);
        stmt.bindLong(6, value.sequence);
        // Position 7 fills the WHERE clause with the same id bound at position 1.
        stmt.bindLong(7, value.id);
      }
    };
  }

  @Override
  public void setPodcasts(final List<Podcast> podcasts) {
    // This is a blocking write, and Room throws here if it is called from inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows go in within one transaction, so a failure on any row leaves the table as it was
      // before the call.
      __insertionAdapterOfPodcast.insert(podcasts);
      __db.setTransactionSuccessful();
    } finally {
      // Ending the transaction without setTransactionSuccessful rolls it back, which is what
      // happens when insert throws.
      __db.endTransaction();
    }
  }

  @Override
  public void updatePodCast(final Podcast podcast) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle updates the row whose _id equals podcast.id.
      __updateAdapterOfPodcast.handle(podcast);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updatePodCast(final List<Podcast> podcasts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each Podcast is updated in turn within this single transaction, so either all of the
      // updates commit or none do.
      __updateAdapterOfPodcast.handleMultiple(podcasts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<Podcast>> getPodcasts() {
    final String _sql = "Select * from Podcast";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData watches the Podcast table and reruns call() after any write to it, so observers
    // get a fresh list after setPodcasts, updatePodCast or deleteDifferent. The false argument
    // means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Podcast"}, false, new Callable<List<Podcast>>() {
      @Override
      public List<Podcast> call() throws Exception {
        // Runs on a background thread chosen by the LiveData, not on the caller's thread.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name once per run, so the loop does not depend on the column
          // order of Select *; a missing column throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfPodcastName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfHostName = CursorUtil.getColumnIndexOrThrow(_cursor, "hostName");
          final int _cursorIndexOfFeedUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "feedUrl");
          final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefault");
          final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
          // Capacity is set to the row count, and an empty table yields an empty list, not null.
          final List<Podcast> _result = new ArrayList<Podcast>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Podcast _item;
            _item = new Podcast();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfPodcastName)) {
              _item.podcastName = null;
            } else {
              _item.podcastName = _cursor.getString(_cursorIndexOfPodcastName);
            }
            if (_cursor.isNull(_cursorIndexOfHostName)) {
              _item.hostName = null;
            } else {
              _item.hostName = _cursor.getString(_cursorIndexOfHostName);
            }
            if (_cursor.isNull(_cursorIndexOfFeedUrl)) {
              _item.feedUrl = null;
            } else {
              _item.feedUrl = _cursor.getString(_cursorIndexOfFeedUrl);
            }
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDefault);
            // Any nonzero stored value reads as true, for example 1 gives true and 0 gives false.
            _item.isDefault = _tmp != 0;
            _item.sequence = _cursor.getInt(_cursorIndexOfSequence);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is kept for repeated reruns and goes back to the pool only when this
        // callable is garbage collected.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<Podcast>> getDefaultPodcasts() {
    // Maps rows the same way as getPodcasts, but only rows whose isDefault column holds 1.
    final String _sql = "Select * from Podcast where isDefault = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"Podcast"}, false, new Callable<List<Podcast>>() {
      @Override
      public List<Podcast> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfPodcastName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfHostName = CursorUtil.getColumnIndexOrThrow(_cursor, "hostName");
          final int _cursorIndexOfFeedUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "feedUrl");
          final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefault");
          final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
          final List<Podcast> _result = new ArrayList<Podcast>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Podcast _item;
            _item = new Podcast();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfPodcastName)) {
              _item.podcastName = null;
            } else {
              _item.podcastName = _cursor.getString(_cursorIndexOfPodcastName);
            }
            if (_cursor.isNull(_cursorIndexOfHostName)) {
              _item.hostName = null;
            } else {
              _item.hostName = _cursor.getString(_cursorIndexOfHostName);
            }
            if (_cursor.isNull(_cursorIndexOfFeedUrl)) {
              _item.feedUrl = null;
            } else {
              _item.feedUrl = _cursor.getString(_cursorIndexOfFeedUrl);
            }
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDefault);
            _item.isDefault = _tmp != 0;
            _item.sequence = _cursor.getInt(_cursorIndexOfSequence);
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
  public Podcast getPodcastById(final int id) {
    final String _sql = "Select * from Podcast where _id = ?";
    // Acquires a pooled query with one bind slot for the id; the finally block releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Runs synchronously on the caller's thread.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfPodcastName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfHostName = CursorUtil.getColumnIndexOrThrow(_cursor, "hostName");
      final int _cursorIndexOfFeedUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "feedUrl");
      final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefault");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final Podcast _result;
      // Only the first matching row is read, and with no match the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new Podcast();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfPodcastName)) {
          _result.podcastName = null;
        } else {
          _result.podcastName = _cursor.getString(_cursorIndexOfPodcastName);
        }
        if (_cursor.isNull(_cursorIndexOfHostName)) {
          _result.hostName = null;
        } else {
          _result.hostName = _cursor.getString(_cursorIndexOfHostName);
        }
        if (_cursor.isNull(_cursorIndexOfFeedUrl)) {
          _result.feedUrl = null;
        } else {
          _result.feedUrl = _cursor.getString(_cursorIndexOfFeedUrl);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDefault);
        _result.isDefault = _tmp != 0;
        _result.sequence = _cursor.getInt(_cursorIndexOfSequence);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both the cursor and the pooled statement are released even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteDifferent(final int[] ids) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("Delete from Podcast where _id not in (");
    final int _inputSize = ids.length;
    // Adds one ? per id; for example, ids {3, 7} gives "Delete from Podcast where _id not in
    // (?,?)".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Binds the ids in array order to positions 1 through n, matching the placeholders.
    for (int _item : ids) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      // Runs inside a transaction so the deletion commits as one unit.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, because every field maps directly to an SQLite integer or
    // text column.
    return Collections.emptyList();
  }
}
