/*
 * Turns answers keyed by numeric question id into a request keyed by string ids, logs the answer
 * count, and submits it through the repository's student API.
 */
package com.talvano.app.data

import android.util.Log

import com.talvano.app.network.model.ExamResultPayload
import com.talvano.app.network.model.SubmitExamRequest

internal suspend fun submitExamResult(
    answers: Map<Long, String>,
    examId: Long,
    repository: StudentExamRepository,
): ExamResultPayload {
    val request = SubmitExamRequest(
        answers = answers.entries.associate { (questionId, option) ->
            questionId.toString() to option
        },
    )
    Log.i("CrackTETExam", "apiSubmit examId=$examId answerCount=${request.answers.size}")
    // A response with a null result throws an IllegalStateException instead of returning.
    return repository.studentApiService.submitExam(examId, request).data.result
        ?: error("Empty exam result")
}
