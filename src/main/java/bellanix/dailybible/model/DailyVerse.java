/*
 * Gson target for the verse-of-the-day JSON. DailyVerseHandler parses it both from the network
 * response and from the cached copy. It carries the passage's title, book, chapter, translation,
 * audio and sharing links, and its verses.
 */
package bellanix.dailybible.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DailyVerse {

    /**
     * One verse of the passage: its number and its text.
     */
    public class Verse {
        @SerializedName("verseNum")
        public int mVerseNum;
        @SerializedName("text")
        public String mText;
    }

    @SerializedName("title")
    public String mTitle;

    @SerializedName("book")
    public String mBook;

    @SerializedName("bookCode")
    public String mBookCode;

    /**
     * Kept as a string, unlike the numeric verse number.
     */
    @SerializedName("chapter")
    public String mChapter;

    @SerializedName("translation")
    public String mTranslation;

    @SerializedName("audioUrl")
    public String mAudioUrl;

    @SerializedName("shareUrl")
    public String mShareUrl;

    @SerializedName("shareText")
    public String mShareText;

    @SerializedName("facebookShareUrl")
    public String mFacebookShareUrl;

    @SerializedName("twitterShareUrl")
    public String mTwitterShareUrl;

    @SerializedName("facebookAppId")
    public String mFacebookAppId;

    @SerializedName("verses")
    public ArrayList<Verse> mVerses;
}
