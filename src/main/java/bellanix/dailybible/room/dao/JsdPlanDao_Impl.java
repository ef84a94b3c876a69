package bellanix.dailybible.room.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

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
        return "INSERT OR ABORT INTO `JSDPlan` (`_id`,`title`,`data`,`url`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, JsdPlan value) {
        stmt.bindLong(1, value.getId());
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
      final long _result = __insertionAdapterOfJsdPlan.insertAndReturnId(plan);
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
