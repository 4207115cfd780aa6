/*
 * Holds one weak subject with its wrong-answer count and accuracy percentage.
 */
package com.talvano.app.network.model

data class PerformanceWeakSubject(
    val name: String = "",
    val wrong: Int = 0,
    val accuracy_pct: Double = 0.0,
)
