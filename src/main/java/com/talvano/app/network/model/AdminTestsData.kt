/*
 * Holds overall test statistics and a trend series for an admin view, with every field nullable
 * and defaulting to null.
 */
package com.talvano.app.network.model

data class AdminTestsData(
    val tests_created: Int? = null,
    val tests_attempted: Int? = null,
    val tests_completed: Int? = null,
    val completion_rate_pct: Double? = null,
    val avg_score_pct: Double? = null,
    val avg_duration_sec: Double? = null,
    val trend: List<AdminTrendPoint>? = null
)
