package bellanix.dailybible.room.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import bellanix.dailybible.model.JsDev;

@Dao
public interface JsDevDao {

    @Insert
    void save(JsDev dev);

    /**
     * Looks the row up by its local file path; null when there is none.
     */
    @Query("SELECT * FROM JSDEV WHERE local = :local LIMIT 1")
    JsDev getDev(String local);

    @Update
    void update(JsDev dev);

    @Delete
    void delete(JsDev dev);

    /** Everything saved, newest first (BookmarkActivity). */
    @Query("SELECT * FROM JSDEV ORDER BY _id DESC")
    LiveData<List<JsDev>> getAll();
}
