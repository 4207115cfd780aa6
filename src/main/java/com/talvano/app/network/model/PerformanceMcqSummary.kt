/*
 * Carries exam and question counts as integers and accuracy and skip-rate percentages as doubles,
 * all zero by default.
 */
package com.talvano.app.network.model

data class PerformanceMcqSummary(
    val exams_attempted: Int = 0,
    val questions_total: Int = 0,
    val attempted: Int = 0,
    val correct: Int = 0,
    val wrong: Int = 0,
    val skipped: Int = 0,
    val accuracy_pct: Double = 0.0,
    val skip_rate_pct: Double = 0.0,
)
