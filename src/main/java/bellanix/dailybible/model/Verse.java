/*
 * Gson fills these public fields from JSON, matching each field to the key named in its
 * @SerializedName annotation; the book and chapter keys hold nested objects.
 */
package bellanix.dailybible.model;

import com.google.gson.annotations.SerializedName;

public class Verse {

    @SerializedName("book")
    public Book book;

    @SerializedName("chapter")
    public Chapter chapter;

    @SerializedName("text")
    public int text;

    @SerializedName("href")
    public String href;

    @SerializedName("subjectHeading")
    public String subjectHeading;

    @SerializedName("id")
    public int id;

    @SerializedName("chapterId")
    public int chapterId;

    @SerializedName("bookCode")
    public String bookCode;

}
