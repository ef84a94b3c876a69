/*
 * Declares Room access to saved JSDVerse rows: inserting one verse and returning its row id, and
 * observing all verses newest first.
 */
package bellanix.dailybible.room.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import bellanix.dailybible.model.JsdVerse;

@Dao
public interface JsdVerseDao {

    @Insert
    long saveVerse(JsdVerse verse);

    /** Everything saved, newest first (BookmarkActivity). */
    @Query("SELECT * FROM JSDVerse ORDER BY _id DESC")
    LiveData<List<JsdVerse>> getAll();
}
