/*
 * Holds time usage as nullable text labels and a used-versus-allotted percentage, plus overtime,
 * rushed and timed exam counts that default to zero.
 */
package com.talvano.app.network.model

data class PerformanceTimeSummary(
    val total_label: String? = null,
    val avg_exam_label: String? = null,
    val avg_question_label: String? = null,
    val used_vs_allotted_pct: Double? = null,
    val overtime_exams: Int = 0,
    val rushed_exams: Int = 0,
    val timed_exams: Int = 0,
)
