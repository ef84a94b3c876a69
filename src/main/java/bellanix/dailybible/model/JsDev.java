/*
 * Each JsDev row ties a remote audio URL to the path of the file it was saved to, with a title and
 * a description for display; Room stores the description in a column named des.
 */
package bellanix.dailybible.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A downloaded devotion audio file (table JSDEV): local is the file path, remote its URL.
 */
@Entity(tableName = "JSDEV")
public class JsDev {

    /**
     * Left at 0 on a new object, the id is assigned by SQLite when the row is inserted.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    private int id;

    private String title;

    @ColumnInfo(name = "des")
    private String description;

    /**
     * Both paths are plain nullable text; nothing here checks that the file exists.
     */
    private String local;

    private String remote;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public String getRemote() {
        return remote;
    }

    public void setRemote(String remote) {
        this.remote = remote;
    }
}
