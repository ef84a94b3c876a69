/*
 * Room maps one DVerse to one DV row; the cached payload is kept as text in data, with its date,
 * version and type in columns whose names differ from the field names.
 */
package bellanix.dailybible.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Cached daily verse (table DV): the JSON of one date in one version.
 */
@Entity(tableName = "DV")
public class DVerse {

    /**
     * Left at 0 on a new object, the id is assigned by SQLite when the row is inserted.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    private int id;

    @ColumnInfo(name = "dvdate")
    private String dvDate;

    @ColumnInfo(name = "dvver")
    private String dvVer;

    /**
     * With no ColumnInfo, the column takes the field name data, as the DV table declares.
     */
    private String data;

    @ColumnInfo(name = "datatype")
    private String dataType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDvDate() {
        return dvDate;
    }

    public void setDvDate(String dvDate) {
        this.dvDate = dvDate;
    }

    public String getDvVer() {
        return dvVer;
    }

    public void setDvVer(String dvVer) {
        this.dvVer = dvVer;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }
}
