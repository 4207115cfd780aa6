/*
 * Wraps an admin reports API in suspend calls that each return a Kotlin Result, so that a missing
 * payload or any thrown error becomes a failure carrying a user-facing message. Each report method
 * sends its period to the matching api call and unwraps the data field. Any failure then passes
 * through mapError, which prefers the server's JSON "message" over status-code and network
 * fallbacks. The class keeps no state beyond the api instance, so the calls can run in any order.
 */
package com.talvano.app.data

import com.talvano.app.network.AdminApiService
import com.talvano.app.network.NetworkModule
import com.talvano.app.network.model.AdminAccuracyData
import com.talvano.app.network.model.AdminActivityData
import com.talvano.app.network.model.AdminLiveData
import com.talvano.app.network.model.AdminOverviewData
import com.talvano.app.network.model.AdminPaymentsData
import com.talvano.app.network.model.AdminRegistrationsData
import com.talvano.app.network.model.AdminRiskData
import com.talvano.app.network.model.AdminTestsData
import com.talvano.app.network.model.AdminTopStudentsData
import java.io.IOException
import java.net.UnknownHostException
import org.json.JSONObject
import retrofit2.HttpException

class AdminReportsRepository(private val api: AdminApiService) {

    /**
     * Builds the api from a token through NetworkModule, so callers need not create the service
     * themselves.
     */
    constructor(token: String) : this(NetworkModule.adminApiService(token))

    /**
     * A null data field makes error() throw an IllegalStateException. It is not an HttpException
     * and has no cause, so mapError returns its own message, and "No overview data returned."
     * reaches the caller unchanged.
     */
    suspend fun overview(period: String = DEFAULT_PERIOD): Result<AdminOverviewData> = runCatching {
        api.overview(period).data ?: error("No overview data returned.")
    }.recoverCatching { throw IllegalStateException(it.mapError()) }

    suspend fun activity(period: String = DEFAULT_PERIOD): Result<AdminActivityData> = runCatching {
        api.activity(period).data ?: error("No activity data returned.")
    }.recoverCatching { throw IllegalStateException(it.mapError()) }

    suspend fun tests(period: String = DEFAULT_PERIOD): Result<AdminTestsData> = runCatching {
        api.tests(period).data ?: error("No tests data returned.")
    }.recoverCatching { throw IllegalStateException(it.mapError()) }

    suspend fun accuracy(period: String = DEFAULT_PERIOD): Result<AdminAccuracyData> = runCatching {
        api.accuracy(period).data ?: error("No accuracy data returned.")
    }.recoverCatching { throw IllegalStateException(it.mapError()) }

    suspend fun risk(period: String = DEFAULT_PERIOD): Result<AdminRiskData> = runCatching {
        api.risk(period).data ?: error("No risk data returned.")
    }.recoverCatching { throw IllegalStateException(it.mapError()) }

    suspend fun topStudents(period: String = DEFAULT_PERIOD): Result<AdminTopStudentsData> = runCatching {
        api.topStudents(period).data ?: error("No top students data returned.")
    }.recoverCatching { throw IllegalStateException(it.mapError()) }

    suspend fun payments(period: String = DEFAULT_PERIOD): Result<AdminPaymentsData> = runCatching {
        api.payments(period).data ?: error("No payments data returned.")
    }.recoverCatching { throw IllegalStateException(it.mapError()) }

    suspend fun registrations(period: String = DEFAULT_PERIOD): Result<AdminRegistrationsData> = runCatching {
        api.registrations(period).data ?: error("No registrations data returned.")
    }.recoverCatching { throw IllegalStateException(it.mapError()) }

    /**
     * Unlike the other reports, this one takes no period.
     */
    suspend fun live(): Result<AdminLiveData> = runCatching {
        api.live().data ?: error("No live data returned.")
    }.recoverCatching { throw IllegalStateException(it.mapError()) }

    private fun Throwable.mapError(): String {
        if (this is HttpException) {
            // A non-blank server message wins over every status-code text below.
            extractLaravelMessage(this)?.let { return it }
            // For example, a 502 with a blank body gives the server-error text, and a 418 gives
            // "Could not load admin reports (418)."
            return when (code()) {
                401 -> "Session expired. Please sign in again."
                403 -> "You do not have admin access."
                404 -> "Reports endpoint not found."
                in 500..599 -> "Server error. Please try again shortly."
                else -> "Could not load admin reports (${code()})."
            }
        }
        // Walks the cause chain, so an UnknownHostException wrapped inside another exception still
        // yields the connection message.
        var cause: Throwable? = this
        while (cause != null) {
            if (cause is UnknownHostException) return "Can't reach the server. Please check your internet connection and try again."
            cause = cause.cause
        }
        // Covers other I/O failures, such as timeouts, that are not lookup errors.
        if (this is IOException) return "Can't reach the server. Please check your internet connection and try again."
        return message ?: "Could not load admin reports."
    }

    /**
     * Any failure while reading or parsing the body, such as an HTML error page, yields null so
     * the status-code fallback applies.
     */
    private fun extractLaravelMessage(error: HttpException): String? = try {
        val raw = error.response()?.errorBody()?.string().orEmpty()
        // optString returns an empty string for a missing key, which takeIf turns into null.
        if (raw.isBlank()) null else JSONObject(raw).optString("message").takeIf { it.isNotBlank() }
    } catch (_: Exception) {
        null
    }

    companion object {
        /**
         * Used by every report method except live.
         */
        const val DEFAULT_PERIOD = "30d"
    }
}
