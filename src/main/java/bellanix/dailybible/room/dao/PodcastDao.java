/*
 * Room access to the Podcast table: a bulk insert that replaces rows with the same key, updates,
 * observable lists, a lookup by _id and a prune that keeps only the listed ids.
 */
package bellanix.dailybible.room.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import bellanix.dailybible.model.Podcast;

@Dao
public interface PodcastDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void setPodcasts(List<Podcast> podcasts);

    @Update
    void updatePodCast(Podcast podcast);

    @Update
    void updatePodCast(List<Podcast> podcasts);

    @Query("Select * from Podcast")
    LiveData<List<Podcast>> getPodcasts();

    @Query("Select * from Podcast where isDefault = 1")
    LiveData<List<Podcast>> getDefaultPodcasts();

    @Query("Select * from Podcast where _id = :id")
    Podcast getPodcastById(int id);

    /**
     * Keeps only rows whose _id is in ids; an empty array leaves nothing to match, so every row is
     * deleted.
     */
    @Query("Delete from Podcast where _id not in (:ids)")
    void deleteDifferent(int[] ids);
}
