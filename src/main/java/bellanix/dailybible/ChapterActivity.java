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
        String url = getIntent().getStringExtra("bellanix.dailybible.dailybible_chapter.url_extra");
        String chapter =  getIntent().getStringExtra("bellanix.dailybible.dailybible_chapter.chapter_extra");
        String book = getIntent().getStringExtra("bellanix.dailybible.dailybible_chapter.book_extra");
        // The version defaults to 6 when the extra is absent.
        int version = getIntent().getIntExtra("bellanix.dailybible.dailybible_chapter.version_extra",
               6);
        // The fallback runs only without a url, and then it replaces both the book and the
        // chapter, even if one of them was supplied.
        if (((url == null || url.isEmpty()) && (chapter == null || chapter.isEmpty()
                || book == null || book.isEmpty()))){
            if (!Preferences.getString(this, "bellanix.dailybible.dailybible_chapter.chapter_extra").isEmpty()){
                chapter = Preferences.getString(this, "bellanix.dailybible.dailybible_chapter.chapter_extra");
            } else {
                chapter = "1";
            }
            if (!Preferences.getString(this, "bellanix.dailybible.dailybible_chapter.book_extra").isEmpty()){
                book = Preferences.getString(this, "bellanix.dailybible.dailybible_chapter.book_extra");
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
            fragmentArgs.putString("bellanix.dailybible.dailybible_chapter.url_extra", url);
            fragmentArgs.putString("bellanix.dailybible.dailybible_chapter.book_extra", book);
            fragmentArgs.putString("bellanix.dailybible.dailybible_chapter.chapter_extra", chapter);
            fragmentArgs.putInt("bellanix.dailybible.dailybible_chapter.version_extra", version);
            fragment = new ChapterFragment();
            fragment.setArguments(fragmentArgs);
            fm.beginTransaction().add(R.id.fragmentContainer, fragment).commit();
        }
    }
}
