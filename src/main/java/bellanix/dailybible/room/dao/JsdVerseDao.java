package bellanix.dailybible.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;

import bellanix.dailybible.model.JsdVerse;

@Dao
public interface JsdVerseDao {

    @Insert
    long saveVerse(JsdVerse verse);
}
