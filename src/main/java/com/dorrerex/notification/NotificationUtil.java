package com.dorrerex.notification;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out ids for notifications.
 */
public class NotificationUtil {

    private static final AtomicInteger sLastNotificationId = new AtomicInteger(0);

    /**
     * A new notification id, counting up from 1.
     *
     * @return a generated ID.
     */
    public static int getNotificationId() {
        return sLastNotificationId.incrementAndGet();
    }
}
