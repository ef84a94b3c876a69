/*
 * Holds one newsletter signup: the email address, the newsletter id and whether it succeeded.
 */
package com.dorrerex.allpassnewsletter.model

data class NewsletterSignupRecord(
    val emailAddress: String,
    val newsletterId: String,
    val success: Boolean
)
