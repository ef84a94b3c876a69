/*
 * Gson target for one search hit: the matched text, its title, book code and chapter id, links to
 * the adjacent chapters, and nested Book and Chapter objects.
 */
package bellanix.dailybible.model;

import com.google.gson.annotations.SerializedName;

public class SearchItem {
    @SerializedName("id")
    public int mId;

    @SerializedName("text")
    public String mText;

    @SerializedName("title")
    public String mTitle;

    @SerializedName("bookCode")
    public String mBookCode;

    @SerializedName("nextChapter")
    public String mNextChapter;

    @SerializedName("previousChapter")
    public String mPreviousChapter;

    @SerializedName("href")
    public String mHref;

    /**
     * Only the numeric id; the chapter object itself is in the chapter field below.
     */
    @SerializedName("chapterId")
    public int mChapterId;

    @SerializedName("book")
    public Book mBook;

    @SerializedName("chapter")
    public Chapter mChapter;
}
