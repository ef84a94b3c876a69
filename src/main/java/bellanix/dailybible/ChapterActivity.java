/*
 * Hosts a single ChapterFragment. Before the fragment is created, it resolves the url, book,
 * chapter and version from the intent extras. When there is no url and either the book or the
 * chapter is missing, both come from saved preferences, falling back to chapter "1" and the first
 * book abbreviation. The resolved values go to the fragment as arguments under the same keys that
 * were read from the intent.
 */
package bellanix.dailybible;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import bellanix.dailybible.util.Preferences;

public class ChapterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter);


        //Check for extras, use defaults if none
        String url = getIntent().getStringExtra(ChapterFragment.URL_EXTRA);
        String chapter =  getIntent().getStringExtra(ChapterFragment.CHAPTER_EXTRA);
        String book = getIntent().getStringExtra(ChapterFragment.BOOK_EXTRA);
        // The version defaults to 6 when the extra is absent.
        int version = getIntent().getIntExtra(ChapterFragment.VERSION_EXTRA,
               6);
        // The fallback runs only without a url, and then it replaces both the book and the
        // chapter, even if one of them was supplied.
        if (((url == null || url.isEmpty()) && (chapter == null || chapter.isEmpty()
                || book == null || book.isEmpty()))){
            if (!Preferences.getString(this, ChapterFragment.CHAPTER_EXTRA).isEmpty()){
                chapter = Preferences.getString(this, ChapterFragment.CHAPTER_EXTRA);
            } else {
                chapter = "1";
            }
            if (!Preferences.getString(this, ChapterFragment.BOOK_EXTRA).isEmpty()){
                book = Preferences.getString(this, ChapterFragment.BOOK_EXTRA);
            } else {
                book = Util.getBibleBookAbbr().get(0);
            }
        }

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);


        // After re-creation the fragment manager restores the existing fragment, so a new one is
        // added only on first launch. This keeps two chapter fragments from stacking in the
        // container.
        if (fragment == null) {

            //Create the chapter fragment with extras
            Bundle fragmentArgs = new Bundle();
            fragmentArgs.putString(ChapterFragment.URL_EXTRA, url);
            fragmentArgs.putString(ChapterFragment.BOOK_EXTRA, book);
            fragmentArgs.putString(ChapterFragment.CHAPTER_EXTRA, chapter);
            fragmentArgs.putInt(ChapterFragment.VERSION_EXTRA, version);
            fragment = new ChapterFragment();
            fragment.setArguments(fragmentArgs);
            fm.beginTransaction().add(R.id.fragmentContainer, fragment).commit();
        }
    }
}
