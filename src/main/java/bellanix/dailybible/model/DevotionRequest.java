/*
 * Gson target for a response that holds a devotions array and a podcasts array.
 */
package bellanix.dailybible.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DevotionRequest {
    @SerializedName("devotions")
    public ArrayList<Devotion> devotions;

    @SerializedName("podcasts")
    public ArrayList<Podcast> podcasts;
}
