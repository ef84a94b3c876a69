/*
 * Lazily creates one shared DHandler behind DInterface; reset drops it, so the next getInstance
 * builds a new one.
 */
package bellanix.dailybible;

public class DHandlerFactory {
    static DInterface instance;

    public static DInterface getInstance() {
        if (instance == null) {
            initInstance();
        }
        return instance;
    }

    static void initInstance() {
        instance = new DHandler();
    }

    public static void reset() {
        instance = null;
    }
}
