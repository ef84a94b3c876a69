/*
 * Shows a bookmarked item in a WebView. The text comes from the saved instance state or from the
 * launching intent's extras. There are three ways to load it: inline HTML with a fallback URL, the
 * URL alone, or a bare verse. Unpaid users get a random support line added to the bare verse. A
 * WebViewClient catches Facebook feed-dialog links and opens the native share dialog instead. The
 * menu offers support, bookmarks, back and share. Share builds the message from the same details,
 * url and title fields that onCreate filled in.
 */
package bellanix.dailybible;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.dorrerex.analytics.FirebaseSalemAnalytics;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class BookmarkDisplayActivity extends DBAbstractFragmentActivity {
	WebView webView;
	String details;
	DBAds ad;
	String url;
	String title;
	ProgressDialog dialog;
    private FirebaseSalemAnalytics mAnalytics;
    protected CallbackManager callbackManager;
    protected ShareDialog shareDialog;

	/**
	 * Static, so every instance of this activity shares it. It is written in onCreate and saved
	 * with the instance state so it survives re-creation.
	 */
	static boolean paid = false;
	private Random random = new Random ();
	/**
	 * getUpdatedVerse picks one of these HTML snippets at random and inserts it just before the
	 * fetcher footer.
	 */
	private String[] suggestions = {
			"<br><br><br><small><div align=\"center\">Support DailyBible<br>Press Menu to Support</div></small>",
			"<br><br><br><small><div align=\"center\">Help us to spread Bible<br>Press Menu to Support</div></small>",
			"<br><br><br><small><div align=\"center\">Spread The Bible<br>Share DailyBible</div></small>"
	};
    static int adColors[] = {
    	    0xDEDBDE, 0xFFF7F7F7, 0xFFFDDD, 0xF0F7F9, 0xF9F7C6, 0xF3FAFF, 0xffffff
    	};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bookmark_display);

        mAnalytics = FirebaseSalemAnalytics.getInstance(this);
        // Saved state wins over the intent, so a re-created activity shows the same content even
        // if the intent extras were different.
        if (savedInstanceState != null) {
            details = savedInstanceState.getString("details");
        	url = savedInstanceState.getString("url");
        	title = savedInstanceState.getString("title");
        	paid = savedInstanceState.getBoolean("paid");
        } else {
            details = getIntent().getExtras().getString("details");
        	url = getIntent().getExtras().getString("url");
        	title = getIntent().getExtras().getString("title");
        	paid = getIntent().getExtras().getBoolean("paid");
        }

        // The SDK is initialized here, before the ShareDialog is built.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        // shareDialog must exist before the WebViewClient below can forward a feed link to it.
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {

                    }
                });

        webView = (WebView)this.findViewById(R.id.webDetView);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // getMethod throws when the WebView class has no setIsCacheDrawBitmap(boolean), so the
        // NORMAL layout algorithm is set only on WebViews that have it. The Throwable is only
        // logged, so onCreate carries on either way.
        try {
			Method m = webView.getClass().getMethod("setIsCacheDrawBitmap", boolean.class);
			if (m != null) {
				m.invoke(webView, false);
	        	webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

        Button adButton = (Button)findViewById(R.id.detAd);
        // Picks one ad at random from the shared list. With an empty list the button is hidden and
        // the ad field stays null.
        if (!Util.ad1List.isEmpty()) {
	        ad = Util.ad1List.get(random.nextInt(Util.ad1List.size()));
	        adButton.setText(ad.adTitle);
	        adButton.setOnClickListener(
	        		new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// An ad without a URL opens the support flow instead of an ACTION_VIEW
							// intent.
							if (ad.adUrl != null) {
								try {
									Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(ad.adUrl));
									startActivity(goToMarket);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								Util.launchSupport(BookmarkDisplayActivity.this, null);
							}
						}
					}
	        	);
        } else {
        	adButton.setVisibility(View.GONE);
        }

        webView.setWebViewClient(new WebViewClient(){
        	@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        		// Only a failed inline data: load falls back to the remote url. Failures of
        		// ordinary pages are left to the default handling.
        		if (url != null && url.length() > 0 && failingUrl.startsWith("data:text/html;")) {
        			webView.stopLoading();
        			webView.loadUrl(url);
        		}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			@Override
        	public void onScaleChanged(WebView view, float oldScale, float newScale) {
        		// On each zoom change, Util.textReflow gets both scales so the text can be
        		// reflowed to fit.
        		Util.textReflow(view, oldScale, newScale);
				super.onScaleChanged(view, oldScale, newScale);
			}
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Map<String,String> events = new HashMap<String,String>();
            	// A feed-dialog link has its link and name query parameters moved into a native
            	// ShareLinkContent. The dialog is shown only if the installed Facebook support can
            	// show link content.
            	if (url.startsWith("http://www.facebook.com/dialog/feed")) {
                    events.put("Target", "Facebook");
                    Uri uri = Uri.parse(url);
                    String link = uri.getQueryParameter("link");
                    String name = uri.getQueryParameter("name");
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setQuote(name)
                                .setContentUrl(Uri.parse(link))
                                .build();

                        shareDialog.show(linkContent);
                    }
                    try {
                        // The event name is built from the Target entry, giving share_Facebook. A
                        // NullPointerException while logging is only printed, so the method still
                        // returns true.
                        mAnalytics.logEvent("share_" + events.get("Target"), Util.getBundle());
                    } catch (NullPointerException npe) {
                        npe.printStackTrace();
                    }
                    // Returning true stops the WebView from loading the feed URL itself. Every
                    // other link loads in place because the method returns false.
                    return true;
                } else {
    				return false;
    			}
            }

		});

        // With a url, prefer inline details and keep the url for the error fallback above;
        // otherwise load the url itself. Without a url, the details are a bare verse and the title
        // view is hidden.
        if (url != null && url.length() > 0) {
        	if (details != null && details.length() > 0) {
            	webView.loadData(details, "text/html; charset=UTF-8", null);
        	} else {
            	webView.loadUrl(url);
        		// Only the url-only path gets a default title; the inline path shows whatever
        		// title it was given.
        		if (title == null || title.length() == 0)
        			title = "DailyBible";
        	}
    		TextView tv = (TextView)findViewById(R.id.podDetTitle);
    		tv.setText(title);
        } else {
    		final TextView tv = (TextView)findViewById(R.id.podDetTitle);
    		tv.setVisibility(View.GONE);
        	String updated = details;
        	if (!paid) {
        		updated = getUpdatedVerse(updated);
        	}
        	// The base URL lets relative links in the verse HTML resolve against that service.
        	webView.loadDataWithBaseURL("http://www.esvapi.org/v2/rest/", updated, "text/html", "utf-8", null);
        }
    }

    private String getUpdatedVerse(String updated) {
		// nextInt(100) returns 0..99, and 36 of those values are <= 35, so about 36% of views get
		// a suggestion.
		if (random.nextInt(100) <= 35) {
	    	// Text that already contains the market link is left alone, so a second suggestion is
	    	// never added next to one.
	    	if (updated.indexOf("http://market.android.com") == -1) {
	    		int footerIndex = updated.indexOf(DailyBibleFetcher.footer);
	    		if (footerIndex != -1) {
					// Everything from the footer on is replaced by one suggestion plus the footer.
					// For example, "verse" + footer + "x" becomes "verse" + suggestion + footer,
					// and the trailing "x" is dropped.
					updated = updated.substring(0, footerIndex) + suggestions[random.nextInt(suggestions.length)] + DailyBibleFetcher.footer;
	    		}
	    	}
		}
		return updated;
	}

	@Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putString("details", details);
    	outState.putString("url", url);
    	outState.putString("title", title);
    	// paid is saved as well, because the static field is reset whenever the class is loaded
    	// again.
    	outState.putBoolean("paid", paid);
    }

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
        	// paid is read again here after onCreate has run; it is the same value onCreate
        	// already read from this bundle.
        	paid = savedInstanceState.getBoolean("paid");
        }
    }

	@Override
	protected void onResume() {
		super.onResume();

        if (mAnalytics != null)
            mAnalytics.logView(getString(R.string.analytics_bookmark_display));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Exceptions while clearing history and the cache are only printed, so a failure here
		// cannot break teardown.
		try {
        	WebView web = (WebView)findViewById(R.id.webDetView);
        	web.clearHistory();
        	web.clearCache(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater mi = getMenuInflater();
    	mi.inflate(R.menu.bk__det_menu, menu);
        return true;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 7 gets a thank-you toast. Every result is still passed to the Facebook
		// callback manager so the share dialog gets its outcome.
		if (requestCode == 7) {
			Toast.makeText(this, "Thank you for your support.", Toast.LENGTH_SHORT).show();
		}
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.adfree:
				Util.launchSupport(this, null);
				break;
	    	case R.id.bookmark:
		    	Intent viewBookmark = new Intent(this, BookmarkActivity.class);
		    	// The bookmark list gets Util.paid, not this activity's static paid field, and
		    	// opens with tab index 2.
		    	viewBookmark.putExtra("paid", Util.paid);
		    	viewBookmark.putExtra("tab", 2);
	    		this.startActivity(viewBookmark);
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
    	// The inline path keeps a missing title as null; the share takes the url-only path's default.
    	String shareTitle = title != null ? title : "DailyBible";
		    // A devotional share contains the stripped plain text of details followed by the url,
		    // and " (Devotional) " is appended to the subject.
		    if (url != null && url.length() > 0) {
		    	String quote = Util.encode("\n"+XmlStripper.getText(details)).trim() + "\n\n" + url + " \n";
				String subject = Util.encode(shareTitle).trim() + " (Devotional) ";
				// Titles starting with "Quote for " leave the url out of the body and add no
				// suffix to the subject.
				if (shareTitle.startsWith("Quote for ")) {
					quote = Util.encode("\n"+XmlStripper.getText(details)).trim() + "\n";
					subject = Util.encode(shareTitle).trim();
				}
				// Both the subject and the url are URL-encoded before they are placed in the share
				// link's h and l parameters.
				String shareUrl = "https://share.example/s.php?t=2&h=" + URLEncoder.encode(subject) + "&l=" + URLEncoder.encode(url);
				Util.sendEmail(this, quote, shareUrl, subject, false, true);
		    } else {
		        // A verse with no url is sent as raw details with a fixed subject; nothing is sent
		        // when details is null.
		        if (details != null) {
		        	Util.sendEmail(this, details, null, "Bible Verse", true, true);
		        }
		    }
	}

	public void onNewPicture(WebView view, Picture picture) {
		if (dialog != null) {
			dialog.cancel();
		}
	}
}
