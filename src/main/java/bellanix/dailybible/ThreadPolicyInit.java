/*
 * Loaded by name from VersionInit on API level 9 and later, where StrictMode exists: lets the
 * older screens, which fetch pages on the main thread, do so.
 */
package bellanix.dailybible;

import android.os.StrictMode;

public class ThreadPolicyInit implements VersionInit.VersionAdapter {
    @Override
    public void init() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }
}
