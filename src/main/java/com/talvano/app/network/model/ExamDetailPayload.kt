/*
 * Bundles one exam's metadata and question list with an optional result, which is null when not
 * supplied.
 */
package com.talvano.app.network.model

data class ExamDetailPayload(
    val exam: ExamMeta,
    val questions: List<ExamQuestion>,
    val result: ExamResultPayload? = null
)
