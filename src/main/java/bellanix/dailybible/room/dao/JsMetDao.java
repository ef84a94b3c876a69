/*
 * Declares Room access to JSMET name and value rows: a single-row lookup and a delete by name,
 * plus insert and update of whole rows.
 */
package bellanix.dailybible.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import bellanix.dailybible.model.JsMet;

@Dao
public interface JsMetDao {

    /**
     * Returns null when no row has this name.
     */
    @Query("SELECT * FROM JSMET WHERE name = :name LIMIT 1")
    JsMet getMeta(String name);

    @Insert
    void insert(JsMet met);

    @Update
    void update(JsMet met);

    @Query("DELETE FROM JSMET WHERE name = :name")
    void deleteMeta(String name);
}
