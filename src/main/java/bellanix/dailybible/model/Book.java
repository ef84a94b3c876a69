/*
 * Gson target for a book object inside chapter and search JSON; each field reads the JSON key
 * named in its annotation.
 */
package bellanix.dailybible.model;

import com.google.gson.annotations.SerializedName;

public class Book {

    @SerializedName("categoryCode")
    public String categoryCode;

    /**
     * Read as a string even though it holds a count, while sequence is parsed as an int.
     */
    @SerializedName("chapterCount")
    public String chapterCount;

    @SerializedName("code")
    public String code;

    @SerializedName("href")
    public String href;

    @SerializedName("prefixTitle")
    public String prefixTitle;

    @SerializedName("sequence")
    public int sequence;

    @SerializedName("testament")
    public String testament;

    @SerializedName("title")
    public String title;
}
