package bellanix.dailybible;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The WebViewClient of the search and sermon pages: web links open in the same view, any other
 * link (mailto:, market:, tel:) goes to the app that handles it; on the sermon list, a sermon's link plays it.
 */
public class DailyWebView extends WebViewClient {
	private final Activity activity;

	public DailyWebView(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (activity instanceof SermonWebActivity && url.contains("sermoninfo.asp")) {
			((SermonWebActivity) activity).play(url);   // a sermon's page: play its audio
		} else if (url.startsWith("http://") || url.startsWith("https://")) {
			view.loadUrl(url);
		} else {
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}
}
