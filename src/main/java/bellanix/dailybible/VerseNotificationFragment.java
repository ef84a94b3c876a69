/*
 * Shows one verse from a notification. onCreate fills two translation-code tables and reads the
 * saved daily-verse translation index. onViewCreated turns the fragment arguments into a
 * translation, book, chapter and verse, then observes that chapter from ChapterViewModel. When the
 * chapter arrives, loadInViews picks the verse by id and fills the title, verse and reference
 * views. The reference text and the read button open ChapterActivity at that book and chapter, and
 * the share icon sends the verse as plain text.
 */
package bellanix.dailybible;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;
import java.util.HashMap;

import bellanix.dailybible.model.ChapterContent;
import bellanix.dailybible.viewModels.ChapterViewModel;

/**
 * A simple {@link Fragment} subclass.
 * Used in the verse notification
 */
public class VerseNotificationFragment extends Fragment {

    public static final String REFERENCE_EXTRA = "reference";
    public static final String VERSE_EXTRA = "verse";
    public static final String TITLE_EXTRA = "title";
    public static final String BOOK_EXTRA = "book";
    public static final String CHAPTER_EXTRA = "chapter";
    public static final String TRANSLATION_EXTRA = "translation";
    private final String TAG = "VERSE_NOT";
    private SharedPreferences pref = null;
    private int currentTranslation = 0;
    /**
     * The codes are listed by position, so bibleVersionNames[i] is the code that translationMap
     * maps to i. This turns the saved index back into a code when the notification carries no
     * translation.
     */
    private String[] bibleVersionNames = new String[]{"esv", "kjv", "nkjv", "nas", "asv", "niv", "rvr"};
    private String mTitle = "";
    /**
     * Filled by loadInViews; until the chapter has loaded, sharing sends an empty verse line.
     */
    private String mVerseText = "";
    private String mTranslation;
    private String mBook;
    private int mChapter = 1;
    private int mVerse = 1;
    private String mReference;
    private TextView mReferenceTextView;
    private TextView mTitleTextView;
    private TextView mVerseTextView;
    private Button mReadButton;
    private ImageView mShareImageView;
    HashMap<String, Integer> translationMap = new HashMap<>();
    /**
     * Maps a translation code to the version index ChapterActivity expects, which uses a different
     * order from translationMap: "kjv" is 1 in translationMap but 3 here.
     */
    HashMap<String, Integer> chapterFragmentCompatibilityMap = new HashMap<>();

    public VerseNotificationFragment() {
        // Required empty public constructor
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        translationMap.put("esv", 0); // index 0 for ESV
        translationMap.put("kjv", 1); // index 1 for KJV (KING JAMES VERSION)
        translationMap.put("nkjv", 2); // index 2 for NKJV (NEW KING JAMES VERSION)
        translationMap.put("nas", 3); // index 3 for NAS (NEW AMERICAN STANDARD)
        translationMap.put("asv", 4); // index 4 for ASV (AMERICAN STANDARD VERSION)
        translationMap.put("niv", 5); // index 5 for NIV (NEW INTERNATIONAL VERSION)
        translationMap.put("rvr", 6); // index 6 for RVR

        // Version indices passed on to ChapterActivity
        chapterFragmentCompatibilityMap.put("niv", 0);
        chapterFragmentCompatibilityMap.put("nas", 1);
        chapterFragmentCompatibilityMap.put("asv", 2);
        chapterFragmentCompatibilityMap.put("kjv", 3);
        chapterFragmentCompatibilityMap.put("nkjv", 4);
        chapterFragmentCompatibilityMap.put("rvr", 5);
        chapterFragmentCompatibilityMap.put("esv", 6);

        if (getActivity() != null) {
            pref = getActivity().getSharedPreferences("dailybible", Context.MODE_PRIVATE);
            // Defaults to 0 when nothing is stored. It only picks the translation when the
            // arguments give none.
            currentTranslation = pref.getInt(Util.CURRENT_DAILY_VERSE_VERSION_KEY, 0);
            Log.d(TAG, String.valueOf(currentTranslation));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_verse_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each missing or empty argument falls back to a default, so the chapter request below
        // gets a translation, book and chapter.
        if (getArguments() != null) {
            mTitle = getArguments().getString(TITLE_EXTRA);
            if (mTitle == null || mTitle.isEmpty())
                mTitle = "Daily Bible";
            mTranslation = getArguments().getString(TRANSLATION_EXTRA);
            if (mTranslation == null || mTranslation.isEmpty())
                mTranslation = bibleVersionNames[currentTranslation];
            else {
                // Making sure the current translation matches this notification's
                currentTranslation = translationMap.get(mTranslation);
            }
            mBook = getArguments().getString(BOOK_EXTRA);
            if (mBook == null || mBook.isEmpty())
                mBook = "ge";
            mReference = getArguments().getString(REFERENCE_EXTRA);
            if (mReference == null || mReference.isEmpty())
                mReference = "";
            // Chapter and verse arrive as strings. A missing or non-numeric value makes parseInt
            // throw, and then both reset to 1 even if the chapter had parsed, so chapter "5" with
            // verse "x" ends as 1:1. Zero or negative values are raised to 1 one at a time.
            try {
                mChapter = Integer.parseInt(getArguments().getString(CHAPTER_EXTRA));
                if (mChapter <= 0)
                    mChapter = 1;
                mVerse = Integer.parseInt(getArguments().getString(VERSE_EXTRA));
                if (mVerse <= 0)
                    mVerse = 1;
            } catch (Exception ex) {
                mChapter = 1;
                mVerse = 1;
            }
        } else {
            // Without arguments the fragment falls back to book "ge", chapter 1, verse 1 in "esv",
            // with the reference text "Genesis 1:1".
            mTitle = "Daily Bible";
            mTranslation = "esv";
            mBook = "ge";
            mChapter = 1;
            mVerse = 1;
            mReference = "Genesis 1:1";
        }

        mTitleTextView = view.findViewById(R.id.info_textView);
        mVerseTextView = view.findViewById(R.id.verse_textView);
        mReferenceTextView = view.findViewById(R.id.reference_textView);
        mReadButton = view.findViewById(R.id.read_button);
        mShareImageView = view.findViewById(R.id.share_imageView);

        // The LiveData is observed with the view's lifecycle owner, so loadInViews runs only while
        // this view exists.
        ChapterViewModel chapterViewModel = ViewModelProviders.of(this).get(ChapterViewModel.class);
        chapterViewModel.getChapter(mTranslation, mBook, mChapter).observe(getViewLifecycleOwner(), this::loadInViews);

        mReferenceTextView.setOnClickListener(clicked -> goToBible());

        mReadButton.setOnClickListener(clicked -> goToBible());

        mShareImageView.setOnClickListener(clicked -> shareContent());

        Log.d(TAG, mTranslation);
    }

    /**
     * The translation code is converted through chapterFragmentCompatibilityMap, so "esv" is sent
     * as version 6. The chapter is sent as a string.
     */
    private void goToBible() {
        Intent bibleIntent = new Intent(requireContext(), ChapterActivity.class);
        bibleIntent.putExtra(ChapterFragment.VERSION_EXTRA, chapterFragmentCompatibilityMap.get(mTranslation));
        bibleIntent.putExtra(ChapterFragment.BOOK_EXTRA, mBook);
        bibleIntent.putExtra(ChapterFragment.CHAPTER_EXTRA, String.valueOf(mChapter));
        startActivity(bibleIntent);
    }

    // Shares an intent with other apps
    private void shareContent() {
        // The shared text is the title, a blank line, the verse, a blank line and the reference.
        // When the fragment is attached, the app's store page address, built from the package
        // name, is added after these.
        String textToShare = mTitle + "\n\n" + mVerseText + "\n\n";
        textToShare += mReference + "\n";
        if (getActivity() != null) {
            textToShare += "https://play.google.com/store/apps/details?id=" + getActivity().getApplication().getPackageName();
        }

        Intent sendIntent = new Intent();
        sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share to..."));
    }


    // Called when the data is ready
    private void loadInViews(ChapterContent data) {
        // A null chapter closes the host activity. A chapter with no verses still gets its title
        // and reference shown.
        if (data != null) {
            mTitleTextView.setText(mTitle);
            if (data.mVerses != null && data.mVerses.size() > 0) {
                mVerseTextView.setText(getVerse(data.mVerses));
                mVerseText = getVerse(data.mVerses);
            }
            mReferenceTextView.setText(mReference);
        } else {
            getActivity().finish();
        }
    }

    // Finds the specific verse
    private String getVerse(ArrayList<ChapterContent.ChapterVerse> data) {
        // A linear search by verse id; it returns null when no verse in the chapter has id mVerse.
        for (ChapterContent.ChapterVerse cv : data) {
            if (cv.mId == mVerse)
                return cv.mText;
        }
        return null;
    }
}
