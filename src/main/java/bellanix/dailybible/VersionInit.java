/*
 * When the given version is 9 or more, loads ThreadPolicyInit by name, creates it through its
 * no-argument constructor and calls its VersionAdapter init; any failure is printed and ignored.
 */
package bellanix.dailybible;

public class VersionInit {
    public interface VersionAdapter {
        void init();
    }

    public static void performInit(final int version) {
        if (version >= 9) {
            try {
                Class<?> clazz = Class.forName("bellanix.dailybible.ThreadPolicyInit");
                VersionAdapter vc = (VersionAdapter) clazz.newInstance();
                vc.init();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
