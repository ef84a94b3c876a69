/*
 * Starts the web content screen with a url extra and checks that its WebView loads exactly that
 * address, unchanged, as the first page it shows.
 */
package bellanix.dailybible;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class WebContentActivityTest {

    @Test
    public void showsThePageGivenByUrl() {
        Intent intent = new Intent().putExtra("url", "https://www.publisher.example/privacy/do-not-sell/");
        WebContentActivity activity = Robolectric.buildActivity(WebContentActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.content_webView);
        assertEquals("https://www.publisher.example/privacy/do-not-sell/", shadowOf(web).getLastLoadedUrl());
    }
}
