package bellanix.dailybible.room.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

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
        return "INSERT OR ABORT INTO `JSDVerse` (`_id`,`title`,`data`,`url`,`datatype`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, JsdVerse value) {
        stmt.bindLong(1, value.getId());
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
      final long _result = __insertionAdapterOfJsdVerse.insertAndReturnId(verse);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
