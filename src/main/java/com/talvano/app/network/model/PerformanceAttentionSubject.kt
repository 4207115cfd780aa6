/*
 * Holds one subject's attempted, correct and wrong counts with its accuracy percentage and a
 * reason, defaulting to zero or empty.
 */
package com.talvano.app.network.model

data class PerformanceAttentionSubject(
    val name: String = "",
    val attempted: Int = 0,
    val correct: Int = 0,
    val wrong: Int = 0,
    val accuracy_pct: Double = 0.0,
    val reason: String = "",
)
