/*
 * Gson target for the content of one chapter: its book, translation, title, links to the
 * neighbouring chapters, an audio URL and its verses. It is reached through the payload of
 * ChapterContentRequest.
 */
package bellanix.dailybible.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ChapterContent {

    /**
     * One verse, with its book code, chapter id, link, verse id, text and a list of
     * redLetterIndices.
     */
    public class ChapterVerse{
        @SerializedName("bookCode")
        public String mBookCode;

        @SerializedName("chapterId")
        public int mChapterId;

        @SerializedName("href")
        public String mHref;

        @SerializedName("id")
        public int mId;

        @SerializedName("text")
        public String mText;

        @SerializedName("redLetterIndices")
        public ArrayList<RedLetterIndice> mRedLetterIndices;

        /**
         * A pair of ints read from the keys item1 and item2.
         */
        public class RedLetterIndice{
            @SerializedName("item1")
            public int mItem1;

            @SerializedName("item2")
            public int mItem2;
        }
    }

    @SerializedName("audioFileUrl")
    public String mAudioFileUrl;

    @SerializedName("book")
    public Book mBook;

    @SerializedName("href")
    public String mHref;

    @SerializedName("id")
    public int mId;

    /**
     * Held as strings, not parsed into Chapter objects.
     */
    @SerializedName("nextChapter")
    public String mNextChapter;

    @SerializedName("previousChapter")
    public String mPreviousChapter;

    @SerializedName("title")
    public String mTitle;

    @SerializedName("translation")
    public Translation mTranslation;

    @SerializedName("verses")
    public ArrayList<ChapterVerse> mVerses;

}
