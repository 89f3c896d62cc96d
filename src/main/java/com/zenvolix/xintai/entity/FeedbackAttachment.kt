/*
 * Feedback attachment with a mutable object key and isFake flag.
 */
package com.zenvolix.xintai.entity

data class FeedbackAttachment(
    var isFake: Boolean = false,
    var objectKey: String? = null
)
