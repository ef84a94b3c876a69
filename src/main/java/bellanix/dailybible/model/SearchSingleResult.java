/*
 * Wrapper whose payload key holds one SearchItem rather than a list.
 */
package bellanix.dailybible.model;

import com.google.gson.annotations.SerializedName;

public class SearchSingleResult {
    @SerializedName("payload")
    public SearchItem mPayload;
}
