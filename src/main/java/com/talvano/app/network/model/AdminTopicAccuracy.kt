/*
 * Accuracy for one topic, alongside its attempted and correct counts.
 */
package com.talvano.app.network.model

data class AdminTopicAccuracy(
    val topic: String? = null,
    val accuracy_pct: Double? = null,
    val attempted: Int? = null,
    val correct: Int? = null
)
