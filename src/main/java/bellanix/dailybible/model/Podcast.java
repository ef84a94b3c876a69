/*
 * One Podcast object is both a Gson target for feed JSON and a Room row; SerializedName gives the
 * JSON keys, and ColumnInfo gives the column names where they differ.
 */
package bellanix.dailybible.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a podcast feed, stored in the Podcast table; same shape as Devotion.
 */
@Entity(tableName = "Podcast")
public class Podcast {

    /**
     * No autoGenerate: the id comes from the JSON, so podcasts carrying the same id share one row
     * key.
     */
    @PrimaryKey
    @ColumnInfo(name = "_id")
    @SerializedName("id")
    public int id;

    @ColumnInfo(name = "name")
    @SerializedName("podcastName")
    public String podcastName;

    @SerializedName("hostName")
    public String hostName;

    @SerializedName("feedUrl")
    public String feedUrl;

    /**
     * The JSON key default is a Java keyword, so the field has another name; as a primitive it
     * becomes a NOT NULL INTEGER column named isDefault.
     */
    @SerializedName("default")
    public boolean isDefault;

    @SerializedName("sequence")
    public int sequence;

    public int getId() {
        return id;
    }

    public String getPodcastName() {
        return podcastName;
    }

    public void setPodcastName(String podcastName) {
        this.podcastName = podcastName;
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
}
