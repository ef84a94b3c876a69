package bellanix.dailybible.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;

import bellanix.dailybible.model.JsdPlan;

@Dao
public interface JsdPlanDao {

    @Insert
    long savePlan(JsdPlan plan);
}
