/*
 * Holds one exam's settings: duration, marks, negative marking and attempt rules.
 */
package com.talvano.app.network.model

import com.google.gson.annotations.SerializedName

data class ExamMeta(
    val id: Long,
    val name: String,
    val duration_minutes: Int? = null,
    val note: String? = null,
    val marks_per_question: Double? = null,
    val negative_marks_per_wrong: Double? = null,
    val total_questions: Int? = null,
    val allow_unlimited_attempts: Boolean? = null,
    @SerializedName("is_practice_subscription_exam") val is_practice_subscription_exam: Boolean? = null,
    @SerializedName("show_solutions_after_submit") val show_solutions_after_submit: Boolean? = null
)
