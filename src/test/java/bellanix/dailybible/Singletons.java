package bellanix.dailybible;

import java.lang.reflect.Field;

/** Robolectric keeps static fields between tests: clears the singletons an earlier test's application left behind. */
public final class Singletons {
    private Singletons() {}

    /** Sets each named static field of the class to null. */
    public static void clear(Class<?> owner, String... fields) throws Exception {
        for (String name : fields) {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** The app's databases and the managers that hold them. */
    public static void clearData() throws Exception {
        clear(bellanix.dailybible.room.AppDatabase.class, "INSTANCE");
        clear(bellanix.dailybible.util.DevotionManager.class, "sInstance");
        clear(bellanix.dailybible.handler.DailyVerseHandler.class, "sInstance");
        clear(com.dorrerex.billing_android_sdk.persistence.BillingDatabase.class, "INSTANCE");
    }
}
