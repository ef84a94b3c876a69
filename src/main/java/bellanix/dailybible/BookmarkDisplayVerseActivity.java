/*
 * Shows one bookmarked daily verse. The verse arrives as a JSON DailyVerse in the "details" intent
 * extra and is rendered as HTML text. Zoom buttons change the title and content text sizes in
 * pixel steps. The floating toolbar appears when the user touches the content and hides again
 * after five seconds. Users can share to Facebook, Twitter or email, copy the verse with a long
 * press, or start the billing flow from the menu.
 */
package bellanix.dailybible;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProvider;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.dorrerex.billing_android_sdk.SalemBillingViewModel;
import com.dorrerex.billing_android_sdk.SalemBillingViewModelFactory;

import bellanix.dailybible.model.DailyVerse;

public class BookmarkDisplayVerseActivity extends DBAbstractFragmentActivity {

    /**
     * Action codes for zoomText; only these two values change the size.
     */
    private static final int ZOOM_OUT = 0;
    private static final int ZOOM_IN = 1;
    private ScrollView mDailyVerseContentLayout;

    private CoordinatorLayout mDailyVerseToolbar;
    private FloatingActionButton mZoomInButton;
    private FloatingActionButton mZoomOutButton;

    private TextView mVerseTitleTextView;
    private TextView mVerseTranslationTextView;

    private DailyVerse mDailyVerse;
    private TextView mVerseContentTextView;
    private Context mContext;

    private ImageView mTwitterShare;

    private ImageView mFacebookShare;

    /**
     * Pixel sizes read from the views in onCreate; zoomText adjusts and applies them.
     */
    private float contentTextSize;
    private float titleTextSize;
    protected CallbackManager callbackManager;
    protected ShareDialog shareDialog;

    private SalemBillingViewModel billingViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark_display_verse);


        mContext = this;

        SalemBillingViewModelFactory factory = new SalemBillingViewModelFactory(getApplication());
        // The view model is scoped to this activity and is used only when the user picks a product
        // from the support flow.
        billingViewModel = new ViewModelProvider(this, factory).get(SalemBillingViewModel.class);

        String verse = getIntent().getStringExtra("details");
        Gson gson = new Gson();
        // Gson fills every field of DailyVerse that is used below. This must happen before
        // setTitle, because the title reads mTitle.
        mDailyVerse = gson.fromJson(verse, DailyVerse.class);

        setTitle(mDailyVerse.mTitle + " - " + getString(R.string.bookmark_verse_title));

        mVerseTitleTextView = findViewById(R.id.verse_title_textview);
        mVerseContentTextView = findViewById(R.id.verse_content_textview);

        //Create verse content text view from DailyVerse object
        StringBuilder verses = new StringBuilder();
        // Each verse becomes "number. text " with a trailing space. For example, verse 3 with text
        // "A" gives "3. A ", and verse 4 with "B" follows as "3. A 4. B ".
        for (DailyVerse.Verse v : mDailyVerse.mVerses){
            verses.append(v.mVerseNum + ". " + v.mText + " ");
        }
        String content = "<h1>" + mDailyVerse.mTitle + "</h1>" + verses.toString();
        mVerseContentTextView.setText(Html.fromHtml(content));

        mVerseTranslationTextView = findViewById(R.id.verse_translation_textview);
        mVerseTranslationTextView.setText(mDailyVerse.mTranslation);

        // getTextSize returns pixels, which is why zoomText applies the sizes with
        // COMPLEX_UNIT_PX.
        contentTextSize = mVerseContentTextView.getTextSize();
        titleTextSize = mVerseTitleTextView.getTextSize();

        mVerseContentTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(CLIPBOARD_SERVICE);
                // The clipboard gets the rendered text, including the title heading but without
                // the HTML tags.
                clipboard.setText(mVerseContentTextView.getText());
                Toast.makeText(mContext, "Text copied to clipboard", Toast.LENGTH_SHORT).show();
                // Returning false leaves the long click unconsumed, so the view's own long-press
                // handling still runs.
                return false;
            }
        });

        mDailyVerseToolbar = findViewById(R.id.daily_verse_toolbar);
        mDailyVerseContentLayout = findViewById(R.id.daily_verse_content_layout);
        mDailyVerseContentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showToolbar();
                // Returning false lets the ScrollView still handle the touch and scroll.
                return false;
            }
        });

        mZoomInButton = findViewById(R.id.fab_zoom_in_button);
        mZoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomText(ZOOM_IN);
            }
        });

        mZoomOutButton = findViewById(R.id.fab_zoom_out_button);
        mZoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomText(ZOOM_OUT);
            }
        });


        mFacebookShare = findViewById(R.id.fb_imageView);
        mFacebookShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the link query parameter of the stored Facebook URL is shared. The share
                // text comes from the DailyVerse instead.
                Uri uri = Uri.parse(mDailyVerse.mFacebookShareUrl);
                String link = uri.getQueryParameter("link");
                // shareDialog is created at the end of onCreate. That is before any click can run,
                // so it is never null here.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setQuote(mDailyVerse.mShareText)
                            .setContentUrl(Uri.parse(link))
                            .build();

                    shareDialog.show(linkContent);
                }
            }
        });

        mTwitterShare = findViewById(R.id.tw_imageView);
        mTwitterShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Util.parseTwitterUrl turns the stored Twitter URL into the one that the
                // ACTION_VIEW intent opens.
                String url = Util.parseTwitterUrl(mDailyVerse.mTwitterShareUrl);
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(myIntent);
            }
        });

        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

    }

    private void zoomText(int actionType){
        if (actionType == ZOOM_IN){
            // Each press moves both sizes by 5 px. For example, a 40 px title becomes 45 px after
            // zoom in, or 35 px after zoom out, and no limit is applied.
            titleTextSize += 5;
            contentTextSize += 5;
        } else if (actionType == ZOOM_OUT){
            titleTextSize -= 5;
            contentTextSize -= 5;
        }
        mVerseTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        mVerseContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
    }


    private void showToolbar() {
        // The toolbar is shown only when it is GONE. Touches while it is visible do not add more
        // timers, so it always hides 5000 ms after it first appeared.
        if (mDailyVerseToolbar.getVisibility() == View.GONE){
            mDailyVerseToolbar.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDailyVerseToolbar.setVisibility(View.GONE);
                }
            }, 5000);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.bookmarks_verse_menu, menu);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 7 gets a thank-you toast. Every result is also forwarded to the Facebook
        // callback manager.
        if (requestCode == 7) {
            Toast.makeText(this, "Thank you for your support.", Toast.LENGTH_SHORT).show();
        }
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.adfree:
                // The support flow reports the chosen SKU through this callback, and the billing
                // flow is then launched for that SKU.
                PurchaseResponse purchaseResponse = new PurchaseResponse() {
                    @Override
                    public void onSkuSelected(String sku) {
                            billingViewModel.launchBillingFlow(BookmarkDisplayVerseActivity.this, sku);
                    }
                };
                Util.launchSupport(this, purchaseResponse);
                break;
            case R.id.detback:
                finish();
                break;
            case R.id.detshare:
                sendEmail();
                break;
        }
        return true;
    }

    private void sendEmail() {
		if (mDailyVerse != null) {
            // The second placeholder of the quote format gets the title and translation joined by
            // a space, such as "Title Translation".
            String reference = mDailyVerse.mTitle + " " + mDailyVerse.mTranslation;
            String shareText = String.format(getString(R.string.dailyverse_quote_format),
                    mDailyVerse.mShareText, reference);
            Util.sendEmail(this, shareText, mDailyVerse.mShareUrl, mDailyVerse.mTitle, false, true);
		}
	}

}
