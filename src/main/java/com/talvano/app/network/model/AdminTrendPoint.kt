/*
 * A labelled value forming one point of a trend series.
 */
package com.talvano.app.network.model

data class AdminTrendPoint(
    val label: String? = null,
    val value: Double? = null
)
