package com.talvano.app.data

import com.talvano.app.network.StudentApiService
import com.talvano.app.network.model.ExamResultPayload
import com.talvano.app.network.model.ExamSummary
import com.talvano.app.network.model.PerformanceReportPayload
import com.talvano.app.network.model.RazorpayOrderResponse
import com.talvano.app.network.model.StudentLeaderboardPayload
import com.talvano.app.network.model.VerifyPurchaseRequest

// Starts and verifies exam series purchases and fetches a student's exams, results,
// leaderboard and analytics report.
class StudentExamRepository(private val studentApiService: StudentApiService) {

    suspend fun createExamSeriesPurchaseOrder(seriesId: Long): Result<RazorpayOrderResponse> {
        return try {
            val r = studentApiService.createExamSeriesPurchaseOrder(seriesId)
            // An order without an id or key can't open the payment sheet; report the server's message as is
            if (r.order_id.isNullOrBlank() || r.key.isNullOrBlank()) {
                Result.failure(IllegalStateException(r.message ?: "Could not start payment."))
            } else {
                Result.success(r)
            }
        } catch (t: Throwable) {
            // Any thrown error ends as a failure with a readable message instead of propagating.
            Result.failure(IllegalStateException(userFriendlyMessage(t)))
        }
    }

    suspend fun verifyExamSeriesPurchase(
        seriesId: Long,
        orderId: String,
        paymentId: String,
        signature: String
    ): Result<String> {
        return runCatching {
            studentApiService.verifyExamSeriesPurchase(
                seriesId,
                VerifyPurchaseRequest(orderId, paymentId, signature)
            ).message.orEmpty()
        }.recoverCatching {
            // Rethrowing inside recoverCatching keeps the Result a failure and only swaps in an
            // exception with a readable message.
            throw IllegalStateException(userFriendlyMessage(it))
        }
    }

    suspend fun myExams(): Result<List<ExamSummary>> {
        return safeApiCall { studentApiService.myExams().data }
    }

    /**
     * Null exam and subject ids go to the service unchanged.
     */
    suspend fun myLeaderboard(
        period: String = "overall",
        examId: Long? = null,
        subjectId: Long? = null
    ): Result<StudentLeaderboardPayload> {
        return safeApiCall { studentApiService.myLeaderboard(period, examId, subjectId).data }
    }

    suspend fun myResults(): Result<List<ExamResultPayload>> {
        // Only the first ten results are kept, in server order; a shorter list stays as it is.
        return safeApiCall { studentApiService.myResults().data.take(10) }
    }

    suspend fun myAnalyticsReport(period: String = "overall"): Result<PerformanceReportPayload> {
        return safeApiCall { studentApiService.myAnalyticsReport(period).data }
    }

}
