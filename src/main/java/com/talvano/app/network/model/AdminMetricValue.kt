/*
 * Pairs a metric's current and previous values with change_pct and direction; every field is
 * optional.
 */
package com.talvano.app.network.model

data class AdminMetricValue(
    val value: Double? = null,
    val previous: Double? = null,
    val change_pct: Double? = null,
    val direction: String? = null
)
