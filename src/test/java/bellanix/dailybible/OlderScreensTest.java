package bellanix.dailybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

    @Test
    public void oldBillingPathEndsUnpaid() {
        android.app.Activity a = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        DInterface billing = DHandlerFactory.getInstance();
        billing.init(a);
        assertFalse(billing.isAvailable());         // the billing service reports billing unavailable
        billing.showSupport("sup_no_ads_support", false);
        assertFalse(Util.isPremiumAccount(a));
        billing.close();
    }
}
