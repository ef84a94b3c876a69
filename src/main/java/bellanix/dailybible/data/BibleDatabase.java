/*
 * Reads Bible verses from a local SQLite database. The constructor lets SqLiteHelper prepare the
 * database file and then opens it for reading. getChapter turns every matching row of the bible
 * table into a BibleData, and closeDB releases the connection. The two-argument getChapter fills
 * in "kjv" as the translation and delegates to the three-argument form.
 */
package bellanix.dailybible.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import bellanix.dailybible.model.BibleData;

public class BibleDatabase {
    private Context mContext;
    private SQLiteDatabase mDb;
    private static final String SQL_LOG ="SQL_LOG";

    private static final String DEFAULT_VERSION = "kjv";
    private static final String ID = "_id`";
    private static final String TABLE = "bible";
    private static final String TRANSLATION = "translation";
    private static final String BOOK = "book";
    private static final String CHAPTER = "chapter";
    private static final String VERSE = "verse";
    private static final String VERSE_TEXT ="versetext";

    public BibleDatabase(Context context){
        this.mContext = context;
        SqLiteHelper helper = new SqLiteHelper(context);
        try {
            helper.createDataBase();
            // If preparing or opening throws, the stack trace is printed and mDb stays null.
            mDb = helper.getReadableDatabase();
        } catch (Exception  e) {
            e.printStackTrace();
        }
    }

    public void closeDB(){
        // Checking isOpen first makes repeated calls harmless.
        if(mDb!= null && mDb.isOpen()){
            mDb.close();
        }
    }

    public ArrayList<BibleData> getChapter(String book, int chapter){
        return getChapter(DEFAULT_VERSION, book,chapter);
    }

    public ArrayList<BibleData> getChapter(String translation, String book, int chapter){
        ArrayList<BibleData> chapters = new ArrayList<>();
        // Book, chapter and translation are bound as parameters, and the chapter is passed as
        // text, so 3 becomes "3". There is no ORDER BY, so rows come in whatever order SQLite
        // returns them.
        Cursor cursor = mDb.rawQuery("SELECT * FROM bible where book =? AND chapter =? AND translation =?", new String[]{book, String.valueOf(chapter), translation});
        // With no matching rows the loop is skipped and an empty list is returned.
        if(cursor.moveToFirst()){
            do{
                BibleData data = new BibleData();
                data.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                data.setBook(cursor.getString(cursor.getColumnIndex(BOOK)));
                data.setChapter(cursor.getInt(cursor.getColumnIndex(CHAPTER)));
                data.setVerse(cursor.getInt(cursor.getColumnIndex(VERSE)));
                data.setVersetext(cursor.getString(cursor.getColumnIndex(VERSE_TEXT)));
                data.setTranslation(cursor.getString(cursor.getColumnIndex(TRANSLATION)));
                chapters.add(data);
            }while(cursor.moveToNext());
        }
        // Each row's values are already in a BibleData, so the cursor can be released before
        // returning.
        cursor.close();
        return chapters;
    }
}
