/*
 * Shared values for the newsletter signup flow: integer result codes for the launching screen, the
 * result extra key for the subscribed email, preference keys, and analytics event names.
 */
package com.dorrerex.allpassnewsletter;

public final class Constants {

    //Result Codes
    public static final int ALLPASS_NEWSLETTER_RESULT_CODE = 1818;
    /**
     * These codes sit apart from Android's RESULT_OK (-1) and RESULT_CANCELED (0), so a caller can
     * tell signup errors from plain outcomes.
     */
    public static final int RESULT_API_ERROR = 2;
    public static final int RESULT_API_DENIED = 3;
    public static final int RESULT_INVALID_ID_ERROR = 4;
    public static final int RESULT_INVALID_EMAIL_ADDRESS = 5;

    //INTENT Parames
    public static final String NEWSLETTER_EMAIL = "email";

    // Preferences
    static final String APP_LAUNCHES_COUNT = "newsletters_app_launches_count_pref";
    /**
     * These preference keys are package-private, so only classes in this package can read them.
     */
    static final String SUBSCRIPTION_STATUS = "newsletters_subscription_status_pref";
    static final String SIGNUP_RECORD = "newsletters_signup_record_pref";

    /**
     * These are analytics event names. The activity logs the screen-loaded and dismissed events
     * itself.
     */
    public static final String ON_SIGNUP_CLICKED = "newsletter_signup_clicked";
    public static final String ON_SIGNUP_DISMISSED = "newsletter_signup_dismissed";
    public static final String ON_SIGNUP_FAILED = "newsletter_signup_failed";
    public static final String ON_SIGNUP_PREVIOUS_SIGNUP = "newsletter_signup_previous_signup";
    public static final String ON_SIGNUP_SCREEN_LOADED = "newsletter_signup_screen_loaded";
    public static final String ON_SIGNUP_SUBMITTED = "newsletter_signup_submitted";
    public static final String ON_SIGNUP_SUCCESS = "newsletter_signup_success";

}
