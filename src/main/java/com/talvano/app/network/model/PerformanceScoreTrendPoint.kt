/*
 * One labelled score-trend point; percentage may be null, exam_id defaults to 0.
 */
package com.talvano.app.network.model

data class PerformanceScoreTrendPoint(
    val label: String = "",
    val percentage: Double? = null,
    val exam_id: Long = 0,
)
