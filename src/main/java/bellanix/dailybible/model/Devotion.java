/*
 * Describes one devotion source and serves both as a Room entity in the Devotion table and as a
 * Gson target. The two mappings differ. Room stores id in the column _id and devotionName in the
 * column name. Gson reads the keys id, devotionName, hostName, feedUrl, default and sequence.
 * Fields without ColumnInfo keep their own names as Room columns.
 */
package bellanix.dailybible.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

@Entity(tableName = "Devotion")
public class Devotion{

    @PrimaryKey
    @ColumnInfo(name = "_id")
    @SerializedName("id")
    public int id;

    @ColumnInfo(name = "name")
    @SerializedName("devotionName")
    public String devotionName;

    @SerializedName("hostName")
    public String hostName;

    @SerializedName("feedUrl")
    public String feedUrl;

    /**
     * The JSON key is "default", a Java keyword, so the field needs a different name.
     */
    @SerializedName("default")
    public boolean isDefault;

    @SerializedName("sequence")
    public int sequence;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDevotionName() {
        return devotionName;
    }

    public void setDevotionName(String devotionName) {
        this.devotionName = devotionName;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getFeedUrl() {
        return feedUrl;
    }

    public void setFeedUrl(String feedUrl) {
        this.feedUrl = feedUrl;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * Compares id, name, host, feed URL and the default flag but not sequence, so two devotions
     * that differ only in sequence are equal.
     */
    @Override
    public boolean equals(Object other) {
        if(other instanceof Devotion == false)
            return false;

        Devotion d = (Devotion)other;
        return id == d.id && devotionName.equals(d.devotionName) &&
                hostName.equals(d.hostName) && feedUrl.equals(d.feedUrl) &&
                isDefault == d.isDefault;
    }
}
