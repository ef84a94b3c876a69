/*
 * Lists what the app saved, newest first, in three tabs: verses and notes (JSDVerse), plans
 * (JSDPlan) and downloads (JSDEV). The "tab" extra picks the tab shown first (2 from the devotion
 * screens). A daily verse saved as JSON opens in BookmarkDisplayVerseActivity; a note, a plan or a
 * download opens in BookmarkDisplayActivity with its html as details, its url, its title and the
 * "paid" extra; a saved chapter (a plan whose url is the chapter API's) opens in the chapter reader.
 */
package bellanix.dailybible;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import bellanix.dailybible.model.JsDev;
import bellanix.dailybible.model.JsdPlan;
import bellanix.dailybible.model.JsdVerse;
import bellanix.dailybible.room.AppDatabase;
import bellanix.dailybible.util.Preferences;

/**
 * The tab index mTab (0 verses, 1 plans, 2 downloads) chooses both the list that showTab renders
 * and the list that open reads, so a row's position is its index in that list.
 */
public class BookmarkActivity extends AppCompatActivity {

    private ListView mList;
    private int mTab;
    /**
     * The lists start empty, so a tab drawn before its data arrives shows no rows instead of
     * failing.
     */
    private List<JsdVerse> mVerses = new ArrayList<>();
    private List<JsdPlan> mPlans = new ArrayList<>();
    private List<JsDev> mDevs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmarks);

        mList = findViewById(R.id.bookmark_list);
        mList.setOnItemClickListener((parent, view, position, id) -> open(position));

        AppDatabase db = AppDatabase.getInstance(this);
        // Each observer swaps in the newest list and redraws the current tab, so the rows follow
        // the database as entries are added or removed.
        db.jsdVerseDao().getAll().observe(this, verses -> { mVerses = verses; showTab(); });
        db.jsdPlanDao().getAll().observe(this, plans -> { mPlans = plans; showTab(); });
        db.jsDevDao().getAll().observe(this, devs -> { mDevs = devs; showTab(); });

        TabLayout tabs = findViewById(R.id.bookmark_tabs);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mTab = tab.getPosition();
                showTab();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // TabLayout selects the first tab by default, so an extra of 0 fires only onTabReselected;
        // mTab already defaults to 0 and the observers draw that tab. A tab number with no tab
        // makes getTabAt return null, and select then throws.
        tabs.getTabAt(getIntent().getIntExtra("tab", 0)).select();
    }

    /**
     * A new adapter is built on every call, so the rows always match the list for mTab at that
     * moment.
     */
    private void showTab() {
        List<String> titles = new ArrayList<>();
        if (mTab == 0) {
            for (JsdVerse v : mVerses) titles.add(v.getTitle());
        } else if (mTab == 1) {
            for (JsdPlan p : mPlans) titles.add(p.getTitle());
        } else {
            for (JsDev d : mDevs) titles.add(d.getTitle());
        }
        mList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }

    /**
     * The checks run in order: a JSON verse first, then a saved chapter, and anything else falls
     * through to BookmarkDisplayActivity.
     */
    private void open(int position) {
        if (mTab == 0 && "json".equals(mVerses.get(position).getDataType())) {
            Intent intent = new Intent(this, BookmarkDisplayVerseActivity.class);
            intent.putExtra("details", mVerses.get(position).getData());
            startActivity(intent);
            return;
        }
        // The null check comes before startsWith because a plan may have no url; only urls under
        // ChapterFragment.BASE_URL open the chapter reader.
        if (mTab == 1 && mPlans.get(position).getUrl() != null && mPlans.get(position).getUrl().startsWith(ChapterFragment.BASE_URL)) {
            Intent intent = new Intent(this, ChapterActivity.class);
            intent.putExtra(ChapterFragment.URL_EXTRA, mPlans.get(position).getUrl());
            // The version comes from the stored preference, not from the bookmark, so a chapter
            // reopens in the version chosen now.
            intent.putExtra(ChapterFragment.VERSION_EXTRA, Preferences.getInteger(this, ChapterFragment.VERSION_EXTRA));
            startActivity(intent);
            return;
        }
        Intent intent = new Intent(this, BookmarkDisplayActivity.class);
        if (mTab == 0) {
            intent.putExtra("title", mVerses.get(position).getTitle());
            intent.putExtra("details", mVerses.get(position).getData());
            intent.putExtra("url", mVerses.get(position).getUrl());
        } else if (mTab == 1) {
            intent.putExtra("title", mPlans.get(position).getTitle());
            intent.putExtra("details", mPlans.get(position).getData());
            intent.putExtra("url", mPlans.get(position).getUrl());
        } else {
            intent.putExtra("title", mDevs.get(position).getTitle());
            // A download sends its remote address as url and no details.
            intent.putExtra("url", mDevs.get(position).getRemote());
        }
        // "paid" is passed on from the intent that opened this screen and is false when that
        // intent lacks it.
        intent.putExtra("paid", getIntent().getBooleanExtra("paid", false));
        startActivity(intent);
    }
}
