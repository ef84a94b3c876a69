package com.dorrerex.allpassnewsletter;

/**
 * The outcome of a signup: a response from the API (statusCode -1 on a new signup) or an error code of Constants.
 */
public interface NewsletterListener {
    void onResponse(String email, boolean isNewSignUp, int statusCode);

    void onError(int statusCode);
}
