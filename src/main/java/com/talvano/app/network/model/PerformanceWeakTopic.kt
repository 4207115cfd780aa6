/*
 * Holds one weak topic, its subject name, wrong-answer count and accuracy percentage.
 */
package com.talvano.app.network.model

data class PerformanceWeakTopic(
    val topic: String = "",
    val subject: String = "",
    val wrong: Int = 0,
    val accuracy_pct: Double = 0.0,
)
