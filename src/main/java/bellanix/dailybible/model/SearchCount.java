/*
 * Wrapper whose payload key holds a single integer count.
 */
package bellanix.dailybible.model;

import com.google.gson.annotations.SerializedName;

public class SearchCount {
    @SerializedName("payload")
    public int mPayload;
}
