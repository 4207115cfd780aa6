package com.talvano.app.data

import com.talvano.app.network.StudentApiService
import com.talvano.app.network.model.ExamSeriesRow
import com.talvano.app.network.model.RazorpayOrderResponse
import com.talvano.app.network.model.SubscriptionTrialStartPayload
import com.talvano.app.network.model.VerifyPurchaseRequest

// Purchase, trial and exam series detail calls that wrap the student API service.
class StudentExamRepository {
    private val apiService: StudentApiService =
        RetrofitClient.createService(StudentApiService::class.java)

    suspend fun startCompletePaperTrial(seriesId: Long): Result<SubscriptionTrialStartPayload> {
        return safeApiCall {
            val body = apiService.startCompletePaperTrial(seriesId)
            body.data
        }
    }

    suspend fun createCompletePaperPurchaseOrder(seriesId: Long): Result<RazorpayOrderResponse> {
        return try {
            val r = apiService.createCompletePaperPurchaseOrder(seriesId)
            when {
                // Both order_id and key must be non-blank before checkout can start, so a reply
                // missing either is a failure even when the call itself succeeded.
                !r.order_id.isNullOrBlank() && !r.key.isNullOrBlank() -> Result.success(r)
                else ->
                    Result.failure(IllegalStateException(r.message ?: "Could not start payment."))
            }
        } catch (e: Throwable) {
            // Any thrown error, network or parsing, reaches callers only as an
            // IllegalStateException carrying userFriendlyMessage, never as the raw exception.
            Result.failure(IllegalStateException(userFriendlyMessage(e)))
        }
    }

    suspend fun verifyCompletePaperPurchase(
        seriesId: Long,
        orderId: String,
        paymentId: String,
        signature: String,
    ): Result<String> {
        return try {
            val r = apiService.verifyCompletePaperPurchase(
                seriesId,
                VerifyPurchaseRequest(orderId, paymentId, signature),
            )
            // Success does not depend on the reply's message: a null message becomes an empty
            // string, so callers must not treat empty as failure.
            Result.success(r.message ?: "")
        } catch (e: Throwable) {
            Result.failure(IllegalStateException(userFriendlyMessage(e)))
        }
    }

    suspend fun dummyCompletePaperPurchase(seriesId: Long): Result<String> {
        return try {
            val r = apiService.dummyCompletePaperPurchase(seriesId)
            Result.success(r.message ?: "")
        } catch (e: Throwable) {
            Result.failure(IllegalStateException(userFriendlyMessage(e)))
        }
    }

    suspend fun dummySubscriptionPaperPurchase(paperId: Long): Result<String> {
        return try {
            val r = apiService.dummySubscriptionPaperPurchase(paperId)
            Result.success(r.message ?: "")
        } catch (e: Throwable) {
            Result.failure(IllegalStateException(userFriendlyMessage(e)))
        }
    }

    suspend fun examSeriesDetail(seriesId: Long): Result<ExamSeriesRow> {
        return safeApiCall {
            val body = apiService.examSeriesDetail(seriesId)
            // The series sits two levels deep, inside data and then series.
            val wrap = body.data
            wrap.series
        }
    }
}
