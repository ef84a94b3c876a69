/*
 * Book and chapter picker, started for a result by ChapterFragment and BibleIndexView. It lists the
 * books (R.array.bible); a book lists its chapters (R.array.bible_chapter_counts), and a chapter
 * ends it with RESULT_OK and what both callers read: the book code (Util.getBibleBookAbbr) and the
 * int chapter under ChapterFragment's keys, the book index and the chapter under BibleIndexView's.
 * Back from the chapters returns to the books.
 */
package bellanix.dailybible;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

public class IndexActivity extends AppCompatActivity {

    private ListView mList;
    private String[] mBooks;
    private int mBook = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index);
        setTitle(getString(R.string.index_activity_title));

        mBooks = getResources().getStringArray(R.array.bible);
        mList = findViewById(R.id.index_list);
        mList.setOnItemClickListener((parent, view, position, id) -> {
            if (mBook < 0) {
                showChapters(position);
            } else {
                pick(position + 1);
            }
        });
        showBooks();
    }

    private void showBooks() {
        mBook = -1;
        mList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mBooks));
    }

    private void showChapters(int book) {
        mBook = book;
        String[] chapters = new String[getResources().getIntArray(R.array.bible_chapter_counts)[book]];
        for (int i = 0; i < chapters.length; i++) {
            chapters[i] = mBooks[book] + " " + (i + 1);
        }
        mList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, chapters));
    }

    private void pick(int chapter) {
        Intent data = new Intent();
        data.putExtra(ChapterFragment.BOOK_EXTRA, Util.getBibleBookAbbr().get(mBook));
        data.putExtra(ChapterFragment.CHAPTER_EXTRA, chapter);
        data.putExtra(BibleIndexView.BOOK_EXTRA, mBook);
        data.putExtra(BibleIndexView.CHAPTER_EXTRA, chapter);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (mBook >= 0) {
            showBooks();
        } else {
            super.onBackPressed();
        }
    }
}
