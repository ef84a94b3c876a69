/*
 * Room keeps each JsdVerse as one JSDVerse row with JsdPlan's title, data and url columns plus a
 * nullable datatype column.
 */
package bellanix.dailybible.model;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A saved verse or note (table JSDVerse).
 */
@Entity(tableName = "JSDVerse")
public class JsdVerse {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    private int id;

    /**
     * title and data start as empty strings and must stay non-null, because the table rejects null
     * in both columns.
     */
    @NonNull
    private String title = "";

    @NonNull
    private String data = "";

    private String url;

    /**
     * Stored under datatype, the same column name the DV table uses for its type.
     */
    @ColumnInfo(name = "datatype")
    private String dataType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    public void setTitle(@NonNull String title) {
        this.title = title;
    }

    @NonNull
    public String getData() {
        return data;
    }

    public void setData(@NonNull String data) {
        this.data = data;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }
}
