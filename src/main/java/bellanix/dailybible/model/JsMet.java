/*
 * Room stores each JsMet as one JSMET row holding a name and its value, both nullable text, with
 * an id assigned on insert.
 */
package bellanix.dailybible.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A name/value metadata row (table JSMET).
 */
@Entity(tableName = "JSMET")
public class JsMet {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    private int id;

    /**
     * No unique index covers name, so the same name can appear in several rows.
     */
    private String name;

    private String value;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
