package com.dorrerex.notification;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Useful utilis methods
 */
public class NotificationUtil {

    private static final AtomicInteger sLastNotificationId = new AtomicInteger(0);

    /**
     * Generate a value suitable for use in for generating NotificationID.
     *
     * @return a generated ID.
     */
    public static int getNotificationId() {
        return sLastNotificationId.incrementAndGet();
    }
}
