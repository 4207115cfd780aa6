/*
 * Pairs current and previous average percentages and attempt counts, with window_days defaulting
 * to 14; both averages and the delta default to null.
 */
package com.talvano.app.network.model

data class PerformanceComparison(
    val window_days: Int = 14,
    val current_avg_pct: Double? = null,
    val previous_avg_pct: Double? = null,
    val delta_pct: Double? = null,
    val current_attempts: Int = 0,
    val previous_attempts: Int = 0,
    val summary: String = ""
)
