package com.talvano.app.network.model

/** A scored indicator with its status and explanation. */
data class PerformanceIndicator(
    val key: String = "",
    val label: String = "",
    val score: Double = 0.0,
    val status: String = "",
    val explanation: String = "",
    val detail: String = "",
)
