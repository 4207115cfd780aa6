/*
 * Describes one exam result; every field defaults to null, so any of them may be absent.
 */
package com.talvano.app.network.model

data class ExamResultPayload(
    val id: Long? = null,
    val exam_id: Long? = null,
    val status: String? = null,
    val score: Double? = null,
    val max_score: Double? = null,
    val percentage: Double? = null,
    val submitted_at: String? = null,
    val exam: ExamMeta? = null,
)
