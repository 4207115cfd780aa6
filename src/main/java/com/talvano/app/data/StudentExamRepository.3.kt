package com.talvano.app.data

import com.talvano.app.network.StudentApiService
import com.talvano.app.network.model.ExamSeriesRow
import com.talvano.app.network.model.ShopListResult
import com.talvano.app.network.model.SubscriptionTrialStartPayload
import retrofit2.HttpException

/**
 * Wraps StudentApiService calls in Result values, so screens read success or failure instead of
 * handling raw responses.
 */
class StudentExamRepository(
    private val studentApiService: StudentApiService,
) {
    // ---------------------------------------------------------------------
    // Subscription trial
    // ---------------------------------------------------------------------

    /**
     * Starts a subscription trial for the given paper.
     * Returns the trial start payload on success.
     */
    suspend fun startSubscriptionTrial(paperId: Long): Result<SubscriptionTrialStartPayload> = safeApiCall {
        studentApiService.startSubscriptionTrial(paperId).data
    }

    suspend fun myExamSeries(): Result<ShopListResult<ExamSeriesRow>> =
        try {
            val env = studentApiService.myExamSeries()
            Result.success(
                ShopListResult(
                    data = env.data,
                    dummyPurchaseEnabled = dummyPurchaseEnabled(env.meta?.dummyPurchaseEnabled),
                )
            )
        } catch (throwable: Throwable) {
            // A missing list is treated as an empty one
            if (throwable is HttpException && throwable.code() == 404) {
                // With no response meta to read, dummy purchase is reported as disabled for the
                // empty list.
                Result.success(ShopListResult(data = emptyList(), dummyPurchaseEnabled = false))
            } else {
                // Every other failure, network or HTTP, reaches callers as IllegalStateException
                // holding only the mapped message, so they cannot branch on the original exception
                // type.
                Result.failure(IllegalStateException(userFriendlyMessage(throwable)))
            }
        }

    suspend fun dummyExamSeriesPurchase(seriesId: Long): Result<String> =
        try {
            val body = studentApiService.dummyExamSeriesPurchase(seriesId)
            // A null message still counts as success and yields an empty string, so callers must
            // not treat an empty result as failure.
            Result.success(body.message.orEmpty())
        } catch (throwable: Throwable) {
            Result.failure(IllegalStateException(userFriendlyMessage(throwable)))
        }

    suspend fun startExamSeriesTrial(seriesId: Long): Result<SubscriptionTrialStartPayload> = safeApiCall {
        studentApiService.startExamSeriesTrial(seriesId).data
    }

    suspend fun myCompletePaper(): Result<ShopListResult<ExamSeriesRow>> =
        try {
            val env = studentApiService.myCompletePaper()
            Result.success(
                ShopListResult(
                    data = env.data,
                    dummyPurchaseEnabled = dummyPurchaseEnabled(env.meta?.dummyPurchaseEnabled),
                )
            )
        } catch (throwable: Throwable) {
            // A missing list is treated as an empty one
            if (throwable is HttpException && throwable.code() == 404) {
                // As with my exam series, an empty list has dummy purchase switched off.
                Result.success(ShopListResult(data = emptyList(), dummyPurchaseEnabled = false))
            } else {
                Result.failure(IllegalStateException(userFriendlyMessage(throwable)))
            }
        }

    suspend fun completePaperDetail(seriesId: Long): Result<ExamSeriesRow> = safeApiCall {
        // Returns the series nested inside the detail envelope's data.
        studentApiService.completePaperDetail(seriesId).data.series
    }

}
