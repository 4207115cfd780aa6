/*
 * Holds one subject's counts of attempted, correct and wrong answers, with an accuracy percentage.
 */
package com.talvano.app.network.model

data class PerformanceSubjectRow(
    val subject_id: Long = 0L,
    val name: String = "",
    val attempted: Int = 0,
    val correct: Int = 0,
    val wrong: Int = 0,
    val accuracy_pct: Double = 0.0,
)
