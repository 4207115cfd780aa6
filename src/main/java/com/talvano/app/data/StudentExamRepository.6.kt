package com.talvano.app.data

import com.google.gson.JsonObject
import com.talvano.app.network.StudentApiService
import com.talvano.app.network.model.ExamDetailPayload
import com.talvano.app.network.model.ExamResultPayload

// Suspending wrappers that fetch analytics and exam data from the student API through a shared safe-call helper.
class StudentExamRepository(
    private val studentApiService: StudentApiService,
) {

    suspend fun examDetail(examId: Long): Result<ExamDetailPayload> = safeApiCall {
        studentApiService.examDetail(examId).data
    }

    suspend fun submitExam(examId: Long, answers: Map<Long, String>): Result<ExamResultPayload> = safeApiCall {
        // JSON object keys must be strings, so question ids are converted: an answer map of {12L
        // to "B"} is sent as {"answers": {"12": "B"}}.
        val detailsMap = answers.entries.associate { it.key.toString() to it.value }
        // A missing data or result raises an exception here instead of producing a null exam
        // result.
        studentApiService.submitExam(examId, mapOf("answers" to detailsMap)).data?.result
            ?: throw IllegalStateException("Empty exam result")
    }

    suspend fun myAnalyticsOverview(): Result<JsonObject> = safeApiCall {
        studentApiService.myAnalyticsOverview().data
    }

    suspend fun myAnalyticsAccuracy(trend: String = "weekly", subjectId: Long? = null): Result<JsonObject> =
        safeApiCall {
        studentApiService.myAnalyticsAccuracy(trend, subjectId).data
    }

    suspend fun myAnalyticsTopics(page: Int = 1, perPage: Int = 20, sort: String = "accuracy"): Result<JsonObject> =
        safeApiCall {
        studentApiService.myAnalyticsTopics(page, perPage, sort).data
    }

    suspend fun myAnalyticsRankTrends(scope: String = "last_exam"): Result<JsonObject> = safeApiCall {
        studentApiService.myAnalyticsRankTrends(scope).data
    }
}
