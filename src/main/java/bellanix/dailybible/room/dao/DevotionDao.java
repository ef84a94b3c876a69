/*
 * Room queries for the Devotion table: observable lists ordered by sequence, a lookup by id, bulk
 * upserts, and pruning of rows whose ids are not kept.
 */
package bellanix.dailybible.room.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import bellanix.dailybible.model.Devotion;

@Dao
public interface DevotionDao {

    /**
     * The LiveData re-runs the query and emits a new list whenever the Devotion table changes.
     */
    @Query("SELECT * FROM Devotion ORDER BY sequence ASC")
    LiveData<List<Devotion>> getDevotions();

    @Query("SELECT * FROM Devotion WHERE isDefault = 1 ORDER BY sequence ASC")
    LiveData<List<Devotion>> getDefaultDevotions();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void setDevotions(List<Devotion> devotions);

    @Query("SELECT * FROM Devotion WHERE _id = :id")
    Devotion getDevotionById(int id);

    /**
     * Removes every row whose _id is not listed in ids.
     */
    @Query("DELETE FROM Devotion WHERE _id NOT IN (:ids)")
    void deleteDifferent(int[] ids);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void updateDevotion(List<Devotion> devotion);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateDevotion(Devotion devotion);
}
