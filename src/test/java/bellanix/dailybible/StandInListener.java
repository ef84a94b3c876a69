package bellanix.dailybible;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Registered in surefire: starts the stand-in server (stubs/standin) before any test, outside any Robolectric sandbox. */
public class StandInListener extends RunListener {
    @Override public void testRunStarted(Description description) throws Exception {
        standin.StandIn.ensureStarted();
    }
}
