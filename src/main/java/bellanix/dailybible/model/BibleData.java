/*
 * Plain holder for one verse row of the local bible table. BibleDatabase.getChapter fills it
 * column by column: id, translation, book, chapter number, verse number and verse text. Each
 * getter and setter only reads or writes its matching field.
 */
package bellanix.dailybible.model;

public class BibleData {
    private long mId;
    private String mTranslation;
    private String mBook;
    private int mChapter;
    private int mVerse;
    /**
     * Verse text, taken from the versetext column.
     */
    private String mVersetext;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public String getTranslation() {
        return mTranslation;
    }

    public void setTranslation(String translation) {
        this.mTranslation = translation;
    }

    public String getBook() {
        return mBook;
    }

    public void setBook(String book) {
        this.mBook = book;
    }

    public int getChapter() {
        return mChapter;
    }

    public void setChapter(int chapter) {
        this.mChapter = chapter;
    }

    public int getVerse() {
        return mVerse;
    }

    public void setVerse(int verse) {
        this.mVerse = verse;
    }

    public String getVersetext() {
        return mVersetext;
    }

    public void setVersetext(String versetext) {
        this.mVersetext = versetext;
    }
}
