package com.talvano.app.data

import com.talvano.app.network.StudentApiService
import com.talvano.app.network.model.FcmTokenRequest
import com.talvano.app.network.model.PaymentHistoryPayload
import com.talvano.app.network.model.PromotionsPayload

class StudentExamRepository(addAuthHeaderFromPreferences: Boolean = true) {
    companion object

    private val studentApiService: StudentApiService =
        ApiClient.createStudentApi(addAuthHeaderFromPreferences = addAuthHeaderFromPreferences)

    /**
     * Promotions for the student.
     */
    suspend fun myPromotions(): Result<PromotionsPayload> = safeApiCall { studentApiService.myPromotions().data }

    /** Save FCM device token on the backend for this student; failures are ignored. */
    suspend fun registerFcmToken(token: String, deviceName: String) {
        // Every failure is swallowed, so callers get no signal.
        runCatching { studentApiService.registerFcmToken(FcmTokenRequest(token, deviceName)) }
    }

    /**
     * Payment history — tries several endpoints in turn.
     * Moves on to the next one after a 404 or a non-HTTP error; gives up on any other HTTP error.
     */
    suspend fun myPayments(): Result<PaymentHistoryPayload> {
        suspend fun load(block: suspend () -> PaymentHistoryPayload): Result<PaymentHistoryPayload> =
            runCatching { block() }

        // Order matters: the first endpoint that succeeds wins, and later ones are never called.
        val attempts = listOf(
            suspend { studentApiService.myPaymentsMy().data },
            suspend { studentApiService.myPaymentsStudent().data },
            suspend { studentApiService.myPaymentsPaymentHistory().data },
        )
        var lastError: Throwable? = null
        for (call in attempts) {
            val result = load { call() }
            if (result.isSuccess) return result
            val err = result.exceptionOrNull() ?: continue
            lastError = err
            val code = findHttpException(err)?.code()
            // A null code means a non-HTTP error, so only an HTTP status other than 404 stops the
            // search; 404s and network errors try the next endpoint.
            if (code != null && code != 404) {
                return Result.failure(
                    IllegalStateException(userFriendlyMessage(err)),
                )
            }
        }
        // Reached only when every endpoint failed with a 404 or a non-HTTP error; the message
        // comes from the last error.
        return Result.failure(
            IllegalStateException(userFriendlyMessage(lastError ?: Exception("Could not load payment history."))),
        )
    }

}
