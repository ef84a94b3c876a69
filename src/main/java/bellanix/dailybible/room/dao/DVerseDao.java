/*
 * Room queries for the DV table, where saved verses are looked up by their date and version
 * strings.
 */
package bellanix.dailybible.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import bellanix.dailybible.model.DVerse;

@Dao
public interface DVerseDao {

    /**
     * On a primary-key clash the existing row is replaced, and the new row's id is returned.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long saveVerse(DVerse data);

    @Query("Delete from DV")
    void deleteAllVerse();

    @Query("Select * from DV")
    List<DVerse> getAll();

    @Query("Select * from DV where dvdate = :date and dvver = :version")
    DVerse getVerse(String date, String version);
}
