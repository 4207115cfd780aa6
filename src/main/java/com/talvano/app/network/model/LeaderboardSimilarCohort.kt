/*
 * Cohort comparison data whose three averages default to null, while cohort_size defaults to 0 and
 * available to false.
 */
package com.talvano.app.network.model

data class LeaderboardSimilarCohort(
    val available: Boolean = false,
    val cohort_size: Int = 0,
    val cohort_avg_pct: Double? = null,
    val your_avg_pct: Double? = null,
    val delta_vs_cohort: Double? = null,
    val message: String = "",
)
