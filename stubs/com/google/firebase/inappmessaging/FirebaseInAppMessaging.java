/* Stand-in for Firebase In-App Messaging (not served here): shows no message; logs what it is given. */
package com.google.firebase.inappmessaging;

import android.util.Log;

public final class FirebaseInAppMessaging {
    private static final FirebaseInAppMessaging INSTANCE = new FirebaseInAppMessaging();

    public static FirebaseInAppMessaging getInstance() { return INSTANCE; }

    public void setMessagesSuppressed(Boolean suppressed) {
        Log.i("FirebaseInAppMessaging", "messages suppressed: " + suppressed);
    }
}
