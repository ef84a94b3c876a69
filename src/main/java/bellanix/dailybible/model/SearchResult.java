/*
 * Wrapper whose payload key holds a list of SearchItem hits.
 */
package bellanix.dailybible.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchResult {
    @SerializedName("payload")
    public ArrayList<SearchItem> mPayload;
}
