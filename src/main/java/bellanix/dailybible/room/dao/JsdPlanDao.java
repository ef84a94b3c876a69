/*
 * Declares Room access to saved JSDPlan rows: inserting one plan and returning its row id, and
 * observing all plans newest first.
 */
package bellanix.dailybible.room.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import bellanix.dailybible.model.JsdPlan;

@Dao
public interface JsdPlanDao {

    @Insert
    long savePlan(JsdPlan plan);

    /** Everything saved, newest first (BookmarkActivity). */
    @Query("SELECT * FROM JSDPlan ORDER BY _id DESC")
    LiveData<List<JsdPlan>> getAll();
}
