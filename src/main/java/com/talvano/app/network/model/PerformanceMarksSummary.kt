/*
 * Holds marks totals and a percentage as doubles defaulting to zero, plus a negative-marking flag
 * defaulting to false.
 */
package com.talvano.app.network.model

data class PerformanceMarksSummary(
    val max_marks: Double = 0.0,
    val gross_marks: Double = 0.0,
    val negative_marks: Double = 0.0,
    val net_marks: Double = 0.0,
    val marks_pct: Double = 0.0,
    val negative_marking_used: Boolean = false,
)
