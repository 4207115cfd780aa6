/*
 * Carries one topic's attempt counts, accuracy and recommendation; each field defaults to zero or
 * an empty string.
 */
package com.talvano.app.network.model

data class PerformanceAttentionTopic(
    val topic: String = "",
    val subject: String = "",
    val attempted: Int = 0,
    val correct: Int = 0,
    val wrong: Int = 0,
    val accuracy_pct: Double = 0.0,
    val recommendation: String = ""
)
