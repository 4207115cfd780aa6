/*
 * Holds one named solving pattern: title, summary, and optional lists of signals and improvements.
 */
package com.talvano.app.network.model

data class PerformanceSolvingPattern(
    val key: String = "",
    val title: String = "",
    val summary: String = "",
    val signals: List<String>? = null,
    val improvements: List<String>? = null,
)
