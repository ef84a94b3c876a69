package bellanix.dailybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OlderScreensTest {
    @Test
    public void promotionalButtonOpensThePromotionAndCloses() {
        PromotionalActivity a = Robolectric.buildActivity(PromotionalActivity.class).setup().get();
        a.findViewById(R.id.promotional_button).performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(a.getString(R.string.promotional_url), opened.getDataString());
        assertTrue(a.isFinishing());

        PromotionalActivity b = Robolectric.buildActivity(PromotionalActivity.class).setup().get();
        b.findViewById(R.id.promotional_close_button).performClick();
        assertTrue(b.isFinishing());
    }
}
