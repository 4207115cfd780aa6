/*
 * Wraps the student API calls in Kotlin Result values whose failures carry text that can be shown
 * to the user. Most methods hand their service call to safeApiCall, which catches any throwable
 * and rewraps it as an IllegalStateException with a message from userFriendlyMessage. The payment
 * order, verify and some list methods use their own try/catch so they can add checks: they reject
 * orders that lack an id or key, or turn a 404 into an empty list. userFriendlyMessage checks the
 * cause chain for an unknown host first, then maps HTTP statuses and IO errors to text.
 * shouldOfferConnectivityDialog lets callers recognise the connectivity messages it produces.
 */
package com.talvano.app.data

import com.google.gson.JsonObject
import com.talvano.app.BuildConfig
import com.talvano.app.network.StudentApiService
import com.talvano.app.network.model.ApiErrorBody
import com.talvano.app.network.model.DeleteAccountRequest
import com.talvano.app.network.model.ExamDetailPayload
import com.talvano.app.network.model.ExamResultPayload
import com.talvano.app.network.model.ExamSeriesRow
import com.talvano.app.network.model.ExamSummary
import com.talvano.app.network.model.FcmTokenRequest
import com.talvano.app.network.model.MyPasswordUpdateRequest
import com.talvano.app.network.model.PaymentHistoryPayload
import com.talvano.app.network.model.PerformanceReportPayload
import com.talvano.app.network.model.PromotionsPayload
import com.talvano.app.network.model.RazorpayOrderResponse
import com.talvano.app.network.model.ShopListResult
import com.talvano.app.network.model.StudentLeaderboardPayload
import com.talvano.app.network.model.StudentProfilePayload
import com.talvano.app.network.model.StudentProfileUpdateRequest
import com.talvano.app.network.model.SubmitExamRequest
import com.talvano.app.network.model.SubscriptionPaperItem
import com.talvano.app.network.model.SubscriptionTrialStartPayload
import com.talvano.app.network.model.VerifyPurchaseRequest
import java.io.IOException
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException
import retrofit2.HttpException

/**
 * Keeps no state besides the service, so calls are independent and may run in any order. Every
 * method that returns a Result reports failure as an IllegalStateException whose message is meant
 * for the user.
 */
class StudentExamRepository(internal val studentApiService: StudentApiService) {

    /**
     * Holds constants and pure helpers that need no repository instance, so screens can call
     * shouldOfferConnectivityDialog directly on an error message.
     */
    companion object {

        /**
         * Returned for unknown hosts, for IO failures that are neither SSL nor cleartext, and for
         * 502, 503 and 504 responses. shouldOfferConnectivityDialog matches it exactly.
         */
        const val CHECK_CONNECTIVITY_USER_MESSAGE = "Can't reach the server. Please check your internet connection and try again."
        /**
         * The cap used by myResults: with 25 results from the server, only the first 10 are
         * returned, in server order.
         */
        const val STUDENT_RESULTS_DISPLAY_LIMIT = 10

        /** Debug builds only, and only when the server flag is true. */
        private fun dummyPurchaseEnabled(serverFlag: Boolean?): Boolean =
            BuildConfig.DEBUG && serverFlag == true

        /**
         * Whether [message] looks like a connectivity error, for which a connectivity dialog should be offered.
         */
        fun shouldOfferConnectivityDialog(message: String?): Boolean {
            // Trimming first lets a padded copy of the connectivity message still match. Null and
            // whitespace-only input both end up blank and return false.
            val m = message?.trim().orEmpty()
            if (m.isBlank()) return false
            if (m == CHECK_CONNECTIVITY_USER_MESSAGE) return true
            // These case-insensitive substring checks also accept longer messages that contain one
            // of the fragments, not just the exact constant.
            return m.contains("cracktet", ignoreCase = true) ||
                m.contains("Can't reach the server", ignoreCase = true) ||
                m.contains("Connection to the server was lost", ignoreCase = true)
        }
    
    }

    /**
     * Returns only the data part of the response envelope.
     */
    suspend fun myProfile(): Result<StudentProfilePayload> =
        safeApiCall { studentApiService.myProfile().data }

    suspend fun updateProfile(
        name: String?,
        email: String?,
        mobileNumber: String?,
        dateOfBirth: String?,
        address: String?
    ): Result<StudentProfilePayload> = safeApiCall {
        // Each null argument is passed as an empty string, so no field of the request object is
        // null.
        studentApiService.updateProfile(
            StudentProfileUpdateRequest(
                name = name.orEmpty(),
                email = email.orEmpty(),
                mobile_number = mobileNumber.orEmpty(),
                date_of_birth = dateOfBirth.orEmpty(),
                address = address.orEmpty()
            )
        ).data
    }

    suspend fun updateMyPassword(
        currentPassword: String?,
        newPassword: String?,
        newPasswordConfirmation: String?
    ): Result<String> = safeApiCall {
        // A blank current password is sent as absent
        val cur = currentPassword?.trim()?.takeIf { it.isNotEmpty() }
        // Only the current password is trimmed. The new password and its confirmation are sent
        // exactly as typed. The result is the server's message, or an empty string when it has
        // none.
        studentApiService.updateMyPassword(
            MyPasswordUpdateRequest(
                current_password = cur,
                password = newPassword.orEmpty(),
                password_confirmation = newPasswordConfirmation.orEmpty()
            )
        ).message.orEmpty()
    }

    suspend fun deleteMyAccount(password: String?): Result<String> = safeApiCall {
        // An empty password becomes null. A password made only of spaces is sent as is, since it
        // is not trimmed. The confirm field is always the fixed word DELETE.
        studentApiService.deleteMyAccount(
            DeleteAccountRequest(
                password = password?.takeIf { it.isNotEmpty() },
                confirm = "DELETE"
            )
        ).message.orEmpty()
    }

    suspend fun mySubscriptionPapers(): Result<ShopListResult<SubscriptionPaperItem>> = safeApiCall {
        val env = studentApiService.mySubscriptionPapers()
        // Pairs the listed items with the purchase flag from the envelope's meta. A missing meta
        // or flag counts as false, and so does any release build.
        ShopListResult(
            items = env.data,
            dummyPurchaseEnabled = dummyPurchaseEnabled(env.meta?.dummyPurchaseEnabled)
        )
    }

    /**
     * Promotions for the student.
     */
    suspend fun myPromotions(): Result<PromotionsPayload> = safeApiCall { studentApiService.myPromotions().data }

    /** Save FCM device token on the backend for this student; failures are ignored. */
    suspend fun registerFcmToken(token: String, deviceName: String) {
        // runCatching swallows every failure, so callers get no signal about whether the token was
        // saved.
        runCatching { studentApiService.registerFcmToken(FcmTokenRequest(token, deviceName)) }
    }

    /**
     * Payment history — tries several endpoints in turn.
     * Moves on to the next one after a 404 or a non-HTTP error; gives up on any other HTTP error.
     */
    suspend fun myPayments(): Result<PaymentHistoryPayload> {
        // Turns each attempt into a Result so the loop can inspect its exception instead of
        // letting it propagate.
        suspend fun load(block: suspend () -> PaymentHistoryPayload): Result<PaymentHistoryPayload> =
            runCatching { block() }

        // The endpoints are tried first to last, and the first success wins.
        val attempts = listOf(
            suspend { studentApiService.myPaymentsMy().data },
            suspend { studentApiService.myPaymentsStudent().data },
            suspend { studentApiService.myPaymentsPaymentHistory().data },
        )
        var lastError: Throwable? = null
        for (call in attempts) {
            val result = load { call() }
            if (result.isSuccess) return result
            // A failed Result always has an exception, so the continue only satisfies the null
            // check.
            val err = result.exceptionOrNull() ?: continue
            lastError = err
            // The whole cause chain is searched, so an HttpException wrapped in another throwable
            // still yields its status code.
            val code = findHttpException(err)?.code()
            // Example trace: the first endpoint returns 404, so the loop moves on; the second
            // returns 500, so the loop stops with the server-busy text and the third is never
            // called. A timeout, which has no HTTP code, also moves on to the next endpoint.
            if (code != null && code != 404) {
                return Result.failure(
                    IllegalStateException(userFriendlyMessage(err)),
                )
            }
        }
        // Reached only when all three attempts failed with a 404 or a non-HTTP error. The message
        // is built from the last of those errors.
        return Result.failure(
            IllegalStateException(userFriendlyMessage(lastError ?: Exception("Could not load payment history."))),
        )
    }

    // ---------------------------------------------------------------------
    // Subscription trial
    // ---------------------------------------------------------------------

    /**
     * Starts a subscription trial for the given paper.
     * Returns the trial start payload on success.
     */
    suspend fun startSubscriptionTrial(paperId: Long): Result<SubscriptionTrialStartPayload> = safeApiCall {
        // Returns the data field of the trial response.
        studentApiService.startSubscriptionTrial(paperId).data
    }

    /**
     * Uses its own try/catch instead of safeApiCall so that a 404 can be returned as a success.
     */
    suspend fun myExamSeries(): Result<ShopListResult<ExamSeriesRow>> =
        try {
            val env = studentApiService.myExamSeries()
            Result.success(
                ShopListResult(
                    items = env.data,
                    dummyPurchaseEnabled = dummyPurchaseEnabled(env.meta?.dummyPurchaseEnabled),
                )
            )
        } catch (throwable: Throwable) {
            // A missing list is treated as an empty one
            if (throwable is HttpException && throwable.code() == 404) {
                // Only a direct HttpException is checked here, not its causes. The empty result
                // also forces the purchase flag off.
                Result.success(ShopListResult(items = emptyList(), dummyPurchaseEnabled = false))
            } else {
                // Every other failure gets the same message mapping that safeApiCall applies.
                Result.failure(IllegalStateException(userFriendlyMessage(throwable)))
            }
        }

    suspend fun dummyExamSeriesPurchase(seriesId: Long): Result<String> =
        try {
            val body = studentApiService.dummyExamSeriesPurchase(seriesId)
            // A null message becomes an empty string.
            Result.success(body.message.orEmpty())
        } catch (throwable: Throwable) {
            Result.failure(IllegalStateException(userFriendlyMessage(throwable)))
        }

    suspend fun startExamSeriesTrial(seriesId: Long): Result<SubscriptionTrialStartPayload> = safeApiCall {
        studentApiService.startExamSeriesTrial(seriesId).data
    }

    /**
     * Handles a 404 the same way as myExamSeries, returning an empty list with the flag off.
     */
    suspend fun myCompletePaper(): Result<ShopListResult<ExamSeriesRow>> =
        try {
            val env = studentApiService.myCompletePaper()
            Result.success(
                ShopListResult(
                    items = env.data,
                    dummyPurchaseEnabled = dummyPurchaseEnabled(env.meta?.dummyPurchaseEnabled),
                )
            )
        } catch (throwable: Throwable) {
            // A missing list is treated as an empty one
            if (throwable is HttpException && throwable.code() == 404) {
                Result.success(ShopListResult(items = emptyList(), dummyPurchaseEnabled = false))
            } else {
                Result.failure(IllegalStateException(userFriendlyMessage(throwable)))
            }
        }

    suspend fun completePaperDetail(seriesId: Long): Result<ExamSeriesRow> = safeApiCall {
        // Unwraps the series object nested inside the data field.
        studentApiService.completePaperDetail(seriesId).data.series
    }

    // Purchase, trial and exam series detail calls that wrap the student API service.

    suspend fun startCompletePaperTrial(seriesId: Long): Result<SubscriptionTrialStartPayload> {
        return safeApiCall {
            val body = studentApiService.startCompletePaperTrial(seriesId)
            body.data
        }
    }

    suspend fun createCompletePaperPurchaseOrder(seriesId: Long): Result<RazorpayOrderResponse> {
        return try {
            val r = studentApiService.createCompletePaperPurchaseOrder(seriesId)
            when {
                // Success requires both a non-blank order id and a non-blank key. Otherwise the
                // server's own message is used without mapping, or a fixed fallback when that
                // message is null.
                !r.order_id.isNullOrBlank() && !r.key.isNullOrBlank() -> Result.success(r)
                else ->
                    Result.failure(IllegalStateException(r.message ?: "Could not start payment."))
            }
        } catch (e: Throwable) {
            // Network and HTTP errors go through userFriendlyMessage, as in safeApiCall.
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
            val r = studentApiService.verifyCompletePaperPurchase(
                seriesId,
                VerifyPurchaseRequest(orderId, paymentId, signature),
            )
            // A null message becomes an empty string, so callers cannot tell a missing message
            // from an empty one.
            Result.success(r.message ?: "")
        } catch (e: Throwable) {
            Result.failure(IllegalStateException(userFriendlyMessage(e)))
        }
    }

    suspend fun dummyCompletePaperPurchase(seriesId: Long): Result<String> {
        return try {
            // Returns the server's message for the completed test purchase, or an empty string.
            val r = studentApiService.dummyCompletePaperPurchase(seriesId)
            Result.success(r.message ?: "")
        } catch (e: Throwable) {
            Result.failure(IllegalStateException(userFriendlyMessage(e)))
        }
    }

    suspend fun dummySubscriptionPaperPurchase(paperId: Long): Result<String> {
        return try {
            // Works like dummyCompletePaperPurchase, but for a subscription paper id.
            val r = studentApiService.dummySubscriptionPaperPurchase(paperId)
            Result.success(r.message ?: "")
        } catch (e: Throwable) {
            Result.failure(IllegalStateException(userFriendlyMessage(e)))
        }
    }

    suspend fun examSeriesDetail(seriesId: Long): Result<ExamSeriesRow> {
        return safeApiCall {
            // Unwraps the series nested inside the data field, as completePaperDetail does.
            studentApiService.examSeriesDetail(seriesId).data.series
        }
    }

    // Starts and verifies exam series purchases and fetches a student's exams, results,
    // leaderboard and analytics report.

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
            Result.failure(IllegalStateException(userFriendlyMessage(t)))
        }
    }

    suspend fun verifyExamSeriesPurchase(
        seriesId: Long,
        orderId: String,
        paymentId: String,
        signature: String
    ): Result<String> {
        // Equivalent to safeApiCall: runCatching captures the failure, and recoverCatching
        // rethrows it as an IllegalStateException with a mapped message.
        return runCatching {
            studentApiService.verifyExamSeriesPurchase(
                seriesId,
                VerifyPurchaseRequest(orderId, paymentId, signature)
            ).message.orEmpty()
        }.recoverCatching {
            throw IllegalStateException(userFriendlyMessage(it))
        }
    }

    suspend fun myExams(): Result<List<ExamSummary>> {
        return safeApiCall { studentApiService.myExams().data }
    }

    suspend fun myLeaderboard(
        period: String = "overall",
        examId: Long? = null,
        subjectId: Long? = null
    ): Result<StudentLeaderboardPayload> {
        // Null exam and subject ids are passed through to the service unchanged, and period
        // defaults to overall.
        return safeApiCall { studentApiService.myLeaderboard(period, examId, subjectId).data }
    }

    suspend fun myResults(): Result<List<ExamResultPayload>> {
        // The cap is applied on the client after the full list arrives. A list shorter than the
        // limit is returned whole.
        return safeApiCall { studentApiService.myResults().data.take(STUDENT_RESULTS_DISPLAY_LIMIT) }
    }

    suspend fun myAnalyticsReport(period: String = "overall"): Result<PerformanceReportPayload> {
        return safeApiCall { studentApiService.myAnalyticsReport(period).data }
    }

    // Suspending wrappers that fetch analytics and exam data from the student API through a shared safe-call helper.

    suspend fun examDetail(examId: Long): Result<ExamDetailPayload> = safeApiCall {
        studentApiService.examDetail(examId).data
    }

    /**
     * The map keys become decimal strings for the request body, so key 42L is sent as "42". Values
     * are sent unchanged.
     */
    suspend fun submitExam(examId: Long, answers: Map<Long, String>): Result<ExamResultPayload> = safeApiCall {
        val stringKeyedAnswers = answers.entries.associate { it.key.toString() to it.value }
        // A missing data or result field becomes an exception, which safeApiCall rewraps.
        // userFriendlyMessage keeps its text, so the user sees "Empty exam result".
        studentApiService.submitExam(examId, SubmitExamRequest(answers = stringKeyedAnswers)).data?.result
            ?: throw IllegalStateException("Empty exam result")
    }

    suspend fun myAnalyticsOverview(): Result<JsonObject> = safeApiCall {
        // Returns the raw JSON object, so parsing its fields is left to the caller.
        studentApiService.myAnalyticsOverview().data
    }

    suspend fun myAnalyticsAccuracy(trend: String = "weekly", subjectId: Long? = null): Result<JsonObject> =
        safeApiCall {
        studentApiService.myAnalyticsAccuracy(trend, subjectId).data
    }

    suspend fun myAnalyticsTopics(page: Int = 1, perPage: Int = 20, sort: String = "accuracy"): Result<JsonObject> =
        safeApiCall {
        // By default this asks for page 1, with 20 entries per page, sorted by accuracy.
        studentApiService.myAnalyticsTopics(page, perPage, sort).data
    }

    suspend fun myAnalyticsRankTrends(scope: String = "last_exam"): Result<JsonObject> = safeApiCall {
        studentApiService.myAnalyticsRankTrends(scope).data
    }

    suspend fun createPurchaseOrder(examId: Long): Result<RazorpayOrderResponse> = try {
        val resp = studentApiService.createPurchaseOrder(examId)
        // Same order check as the exam series and complete paper orders, applied to a single exam
        // id.
        if (resp.order_id.isNullOrBlank() || resp.key.isNullOrBlank()) {
            Result.failure(IllegalStateException(resp.message ?: "Could not start payment."))
        } else {
            Result.success(resp)
        }
    } catch (e: Throwable) {
        Result.failure(IllegalStateException(userFriendlyMessage(e)))
    }

    suspend fun createSubscriptionPurchaseOrder(paperId: Long): Result<RazorpayOrderResponse> = try {
        val resp = studentApiService.createSubscriptionPurchaseOrder(paperId)
        // Same check again, keyed by subscription paper id.
        if (resp.order_id.isNullOrBlank() || resp.key.isNullOrBlank()) {
            Result.failure(IllegalStateException(resp.message ?: "Could not start payment."))
        } else {
            Result.success(resp)
        }
    } catch (e: Throwable) {
        Result.failure(IllegalStateException(userFriendlyMessage(e)))
    }

    suspend fun verifyPurchase(
        examId: Long,
        orderId: String,
        paymentId: String,
        signature: String,
    ): Result<String> = try {
        val resp = studentApiService.verifyPurchase(
            examId,
            VerifyPurchaseRequest(
                orderId,
                paymentId,
                signature,
            ),
        )
        // A null message is returned as an empty string.
        Result.success(resp.message ?: "")
    } catch (e: Throwable) {
        Result.failure(IllegalStateException(userFriendlyMessage(e)))
    }

    suspend fun verifySubscriptionPurchase(
        paperId: Long,
        orderId: String,
        paymentId: String,
        signature: String,
    ): Result<String> = try {
        val resp = studentApiService.verifySubscriptionPurchase(
            paperId,
            VerifyPurchaseRequest(
                orderId,
                paymentId,
                signature,
            ),
        )
        Result.success(resp.message ?: "")
    } catch (e: Throwable) {
        Result.failure(IllegalStateException(userFriendlyMessage(e)))
    }

    // Failures are rewrapped with a user-facing message; a failure while building that message is kept as is.
    private suspend fun <T> safeApiCall(call: suspend () -> T): Result<T> =
        runCatching { call() }.recoverCatching { throw IllegalStateException(userFriendlyMessage(it)) }

    /**
     * Maps any throwable to text that can be shown to the user.
     */
    private fun userFriendlyMessage(t: Throwable): String {
        // This check runs before the type switch and over the whole cause chain. So an
        // HttpException, or any wrapper whose cause is an unknown host, still yields the
        // connectivity message.
        if (hasCauseOfType(t, UnknownHostException::class.java)) {
            return CHECK_CONNECTIVITY_USER_MESSAGE
        }
        return when (t) {
            is HttpException -> {
                mapHttpError(t)
            }
            is IOException -> {
                mapIoError(t)
            }
            else -> t.message ?: "Something went wrong. Please try again."
        }
    }

    private fun mapIoError(t: IOException): String {
        // An SSL handshake failure anywhere in the chain gets its own message, which is checked
        // before the cleartext case.
        if (hasCauseOfType(t, SSLHandshakeException::class.java)) {
            return "Secure connection failed (SSL certificate issue). Check your network or try again later. " +
                "The app uses https://www.studyportal.example/."
        }
        // Lowercasing makes the cleartext match case-insensitive. A null message becomes empty,
        // matches nothing and falls through to the connectivity text.
        val msg = t.message.orEmpty().lowercase()
        if (msg.contains("cleartext")) {
            return "HTTP is blocked on this build. Please enable cleartext or use HTTPS."
        }
        return CHECK_CONNECTIVITY_USER_MESSAGE
    }

    private fun hasCauseOfType(t: Throwable, type: Class<*>): Boolean {
        var cur: Throwable? = t
        while (cur != null) {
            // isInstance also matches subclasses of the given type. The walk ends at the first
            // throwable that has no cause.
            if (type.isInstance(cur)) return true
            cur = cur.cause
        }
        return false
    }

    private fun findHttpException(t: Throwable): HttpException? {
        var cur: Throwable? = t
        while (cur != null) {
            // Returns the outermost HttpException in the chain, or null when there is none.
            if (cur is HttpException) return cur
            cur = cur.cause
        }
        return null
    }

    private fun mapHttpError(t: HttpException): String {
        val code = t.code()
        // Reads the error body text here. When the response or its body is missing, an empty
        // string is passed to the parser.
        val raw = t.response()?.errorBody()?.string().orEmpty()
        val parsed = ApiErrorBody.parse(raw)
        val msg = parsed.message
        val apiCode = parsed.code

        // Branches are checked top to bottom. Any status that is not listed, such as 409 with a
        // blank message, ends in the generic text that includes the code, for example "Request
        // failed (409). Please try again."
        return when {
            // This branch must stay above the generic 403 branch, which would otherwise catch it.
            code == 403 && apiCode == "purchase_required" -> {
                "This exam is locked. Please activate a subscription paper to continue."
            }
            code == 403 -> msg.ifBlank { "You do not have permission for this exam." }
            code == 401 -> when {
                // Both spellings of the login text match when case and surrounding spaces are
                // ignored. Both map to one fixed string, so callers only need to compare against a
                // single value. Any other 401 shows the trimmed server text or, if that is blank,
                // the session message.
                msg.trim().equals("Multipal Login Detected .", ignoreCase = true) ->
                    "Multipal Login Detected ."
                msg.trim().equals("Multiple Login Detected.", ignoreCase = true) ->
                    "Multipal Login Detected ."
                else -> msg.trim().ifBlank { "Session expired. Please login again." }
            }
            code == 404 -> when {
                // A 404 whose message mentions a route that could not be found gets a server-side
                // explanation about payment history, whichever call failed.
                msg.contains("route", ignoreCase = true) && msg.contains("could not be found", ignoreCase = true) ->
                    "Payment history API is missing on the school server. " +
                        "Ask the administrator to deploy the latest app code and run: php artisan route:clear on the server."
                msg.isNotBlank() -> msg
                else ->
                    "Not found on the server. If this persists, ask your school to link your login email to a student profile."
            }
            // A 422 is split by the API error code. Each branch prefers the server text when it is
            // not blank.
            code == 422 -> when (apiCode) {
                "coming_soon" -> msg.ifBlank { "Coming soon" }
                "student_profile_missing" ->
                    msg.ifBlank { "Could not load payments: student profile missing for this account." }
                else -> msg.ifBlank { "Some answers are invalid. Please review and submit again." }
            }
            // Gateway statuses are treated as connectivity problems and must stay before the
            // general 500 check. For example, 503 gives the connectivity text, while 500 gives the
            // server-busy text.
            code == 502 || code == 503 || code == 504 ->
                CHECK_CONNECTIVITY_USER_MESSAGE
            code >= 500 -> "Server is busy. Please try again in a moment."
            else -> msg.ifBlank { "Request failed ($code). Please try again." }
        }
    }
}
