/*
 * Gson target for a chapter reference in a search hit: a link, a numeric id and a title.
 */
package bellanix.dailybible.model;

import com.google.gson.annotations.SerializedName;

public class Chapter {
    @SerializedName("href")
    public String href;

    @SerializedName("id")
    public int id;

    @SerializedName("title")
    public String title;
}
