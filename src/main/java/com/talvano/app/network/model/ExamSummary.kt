/*
 * Holds one exam's listing data: its validity window, timing, question counts, scoring rules,
 * access and purchase flags, price as text and an optional nested result.
 */
package com.talvano.app.network.model

/**
 * Only id and name are required; every other field defaults to null when omitted.
 */
data class ExamSummary(
    val id: Long,
    val name: String,
    val valid_from: String? = null,
    val valid_until: String? = null,
    val duration_minutes: Int? = null,
    val questions_count: Int? = null,
    val total_questions: Int? = null,
    val note: String? = null,
    val marks_per_question: Double? = null,
    val negative_marks_per_wrong: Double? = null,
    val allow_unlimited_attempts: Boolean? = null,
    val can_start: Boolean? = null,
    val has_purchase: Boolean? = null,
    val is_free: Boolean? = null,
    val coming_soon: Boolean? = null,
    val price: String? = null,
    val result: ExamResultPayload? = null,
)
