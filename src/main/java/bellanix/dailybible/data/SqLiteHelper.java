package bellanix.dailybible.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Opens the offline Bible database ("bible" table), building it on first use from the verses the app ships
 * in assets/bible.tsv (translation, book, chapter, verse, text; tab-separated).
 */
public class SqLiteHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "bible.db";
    private static final String DB_ASSET = "bible.tsv";
    private final Context mContext;

    public SqLiteHelper(Context context) {
        super(context, DB_NAME, null, 1);
        mContext = context;
    }

    /** Makes sure the database exists; the first call builds it from the shipped verses. */
    public void createDataBase() throws IOException {
        getWritableDatabase().close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE bible (_id INTEGER PRIMARY KEY AUTOINCREMENT, translation TEXT, book TEXT,"
                + " chapter INTEGER, verse INTEGER, versetext TEXT)");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(mContext.getAssets().open(DB_ASSET), "UTF-8"))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] fields = line.split("\t", 5);
                if (fields.length < 5) continue;
                ContentValues row = new ContentValues();
                row.put("translation", fields[0]);
                row.put("book", fields[1]);
                row.put("chapter", Integer.parseInt(fields[2]));
                row.put("verse", Integer.parseInt(fields[3]));
                row.put("versetext", fields[4]);
                db.insert("bible", null, row);
            }
        } catch (IOException e) {
            throw new RuntimeException("cannot read " + DB_ASSET, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
