/*
 * Shows the page named by the "url" argument in a WebView, with a loading overlay that reports
 * progress. onViewCreated binds the views and installs a chrome client that updates the percentage
 * text and hides the overlay at 100. It also installs a view client that keeps every followed link
 * inside the same WebView, then enables JavaScript and loads the page.
 */
package bellanix.dailybible;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class WebContentFragment extends Fragment {
    public static final String URL_EXTRA = "url";

    private WebView mWebViewContent;
    private ProgressBar mLoadingProgressBar;
    private TextView mLoadingTextView;
    private RelativeLayout mLoadingLayout;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_content, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An absent "url" key yields an empty string.
        String url = getArguments().getString(URL_EXTRA, "");
        mWebViewContent = (WebView) view.findViewById(R.id.content_webView);
        mLoadingProgressBar = (ProgressBar) view.findViewById(R.id.loading_progressBar);
        mLoadingTextView = (TextView) view.findViewById(R.id.loading_textView);
        mLoadingLayout = (RelativeLayout) view.findViewById(R.id.loading_layout);

        mWebViewContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // getString needs an attached fragment, so progress reports that arrive after
                // detachment are skipped.
                if (getActivity() != null){
                    mLoadingTextView.setText(getString(R.string.hint_loading_url, newProgress));
                    if (newProgress == 100){
                        mLoadingProgressBar.setVisibility(View.GONE);
                        mLoadingLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage message) {
                // Returning false leaves console messages to the WebView's default handling.
                return false;
            }
        });
        mWebViewContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads each navigated URL in this WebView and returns true, so links do not leave
                // for another app.
                view.loadUrl(url);//load new url
                return true;
            }
        });
        mWebViewContent.getSettings().setJavaScriptEnabled(true);
        mWebViewContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebViewContent.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
