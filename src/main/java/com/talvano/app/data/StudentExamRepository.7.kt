package com.talvano.app.data

import com.talvano.app.BuildConfig
import com.talvano.app.network.StudentApiService
import com.talvano.app.network.model.ApiErrorBody
import com.talvano.app.network.model.RazorpayOrderResponse
import com.talvano.app.network.model.VerifyPurchaseRequest
import java.io.IOException
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException
import retrofit2.HttpException

/**
 * Wraps the purchase API calls in Result values whose failures always carry a message meant for
 * the user.
 */
class StudentExamRepository(
    private val tokenStorage: TokenStorage,
    private val api: StudentApiService,
) {
    suspend fun createPurchaseOrder(examId: Long): Result<RazorpayOrderResponse> = try {
        val resp = api.createPurchaseOrder(examId)
        // A response without an order id or key counts as a failure even though the call returned;
        // the server message is used when it sends one.
        if (resp.order_id.isNullOrBlank() || resp.key.isNullOrBlank()) {
            Result.failure(IllegalStateException(resp.message ?: "Could not start payment."))
        } else {
            Result.success(resp)
        }
    } catch (e: Throwable) {
        // Catches every Throwable, so a coroutine cancellation also ends up as a failed Result
        // here.
        Result.failure(IllegalStateException(userFriendlyMessage(e)))
    }

    suspend fun createSubscriptionPurchaseOrder(paperId: Long): Result<RazorpayOrderResponse> = try {
        val resp = api.createSubscriptionPurchaseOrder(paperId)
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
        val resp = api.verifyPurchase(
            examId,
            VerifyPurchaseRequest(
                orderId,
                paymentId,
                signature,
            ),
        )
        // A missing server message still counts as success, with an empty string.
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
        val resp = api.verifySubscriptionPurchase(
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

    private fun userFriendlyMessage(t: Throwable): String {
        // This checks the whole cause chain before the type dispatch, so an HttpException caused
        // by an UnknownHostException also gets the connectivity text.
        if (hasCauseOfType(t, UnknownHostException::class.java)) {
            // This text must match the exact check in shouldOfferConnectivityDialog, or the
            // connectivity dialog is no longer offered.
            return "Can't reach the server. Please check your internet connection and try again."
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
        if (hasCauseOfType(t, SSLHandshakeException::class.java)) {
            return "Secure connection failed (SSL certificate issue). Check your network or try again later. " +
                "The app uses https://www.studyportal.example/."
        }
        // A null message becomes empty and is lowercased, so the check ignores case.
        val msg = t.message.orEmpty().lowercase()
        if (msg.contains("cleartext")) {
            return "HTTP is blocked on this build. Please enable cleartext or use HTTPS."
        }
        return "Can't reach the server. Please check your internet connection and try again."
    }

    /**
     * Checks t itself first, then each cause in turn until one is null.
     */
    private fun hasCauseOfType(t: Throwable, type: Class<*>): Boolean {
        var cur: Throwable? = t
        while (cur != null) {
            if (type.isInstance(cur)) return true
            cur = cur.cause
        }
        return false
    }

    private fun findHttpException(t: Throwable): HttpException? {
        var cur: Throwable? = t
        while (cur != null) {
            if (cur is HttpException) return cur
            cur = cur.cause
        }
        return null
    }

    private fun mapHttpError(t: HttpException): String {
        val code = t.code()
        // The error body is read only once here, since reading it consumes it; a missing body
        // parses from an empty string.
        val raw = t.response()?.errorBody()?.string().orEmpty()
        val parsed = ApiErrorBody.parse(raw)
        val msg = parsed.message
        val apiCode = parsed.code

        return when {
            // This must stay above the plain 403 case, or the locked-exam text is never reached.
            code == 403 && apiCode == "purchase_required" -> {
                "This exam is locked. Please activate a subscription paper to continue."
            }
            code == 403 -> msg.ifBlank { "You do not have permission for this exam." }
            code == 401 -> when {
                // Either spelling yields the same fixed text, ignoring case and surrounding
                // spaces.
                msg.trim().equals("Multipal Login Detected .", ignoreCase = true) ->
                    "Multipal Login Detected ."
                msg.trim().equals("Multiple Login Detected.", ignoreCase = true) ->
                    "Multipal Login Detected ."
                else -> msg.trim().ifBlank { "Session expired. Please login again." }
            }
            code == 404 -> when {
                msg.contains("route", ignoreCase = true) && msg.contains("could not be found", ignoreCase = true) ->
                    "Payment history API is missing on the school server. " +
                        "Ask the administrator to deploy the latest app code and run: php artisan route:clear on the server."
                msg.isNotBlank() -> msg
                else ->
                    "Not found on the server. If this persists, ask your school to link your login email to a student profile."
            }
            code == 422 -> when (apiCode) {
                "coming_soon" -> msg.ifBlank { "Coming soon" }
                "student_profile_missing" ->
                    msg.ifBlank { "Could not load payments: student profile missing for this account." }
                else -> msg.ifBlank { "Some answers are invalid. Please review and submit again." }
            }
            // These gateway codes must come before the general 500 case; for example, 503 gives
            // the connectivity text, not the busy text.
            code == 502 || code == 503 || code == 504 ->
                "Can't reach the server. Please check your internet connection and try again."
            code >= 500 -> "Server is busy. Please try again in a moment."
            else -> msg.ifBlank { "Request failed ($code). Please try again." }
        }
    }

    companion object {
        /** Debug builds only, and only when the server flag is true. */
        private fun dummyPurchaseEnabled(serverFlag: Boolean?): Boolean =
            BuildConfig.DEBUG && serverFlag == true

        /**
         * Whether [message] looks like a connectivity error, for which a connectivity dialog should be offered.
         */
        fun shouldOfferConnectivityDialog(message: String?): Boolean {
            // Null, empty or whitespace-only messages never offer the dialog.
            val m = message?.trim().orEmpty()
            if (m.isBlank()) return false
            if (m == "Can't reach the server. Please check your internet connection and try again.") return true
            return m.contains("cracktet", ignoreCase = true) ||
                m.contains("Can't reach the server", ignoreCase = true) ||
                m.contains("Connection to the server was lost", ignoreCase = true)
        }
    }
}
