/*
 * Holds nullable ranks, rank change and improvement percentage, all null by default, so a missing
 * value stays distinct from zero.
 */
package com.talvano.app.network.model

data class PerformanceRank(
    val previous: Int? = null,
    val current: Int? = null,
    val rank_change: Int? = null,
    val improvement_pct: Double? = null,
)
