/*
 * Wraps an optional exam result that is null unless one is supplied.
 */
package com.talvano.app.network.model

data class SubmitExamPayload(
    val result: ExamResultPayload? = null
)
