/*
 * Holds one named area's accuracy percentage and attempted count, defaulting to empty or zero.
 */
package com.talvano.app.network.model

data class PerformanceAreaRow(
    val name: String = "",
    val accuracy_pct: Double = 0.0,
    val attempted: Int = 0,
)
