package com.dorrerex.allpassnewsletter;

/**
 * The "data" object of the newsletter id lookup.
 */
class NewsLetterData {
    String newsletterId;
}
