package com.dorrerex.allpassnewsletter;

/**
 * The answer of the signup API.
 */
class RequestResponse {
    boolean success;
}
