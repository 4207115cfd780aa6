/*
 * Declares the Retrofit endpoints for admin analytics, each a GET under admin/analytics/ that
 * returns its payload wrapped in AdminAnalyticsEnvelope with its own data type. Every call sends a
 * period query parameter, and the two ranked lists also send page and per_page. Paths have no
 * leading slash, so Retrofit resolves them against the base URL's path rather than the host root.
 * NetworkModule builds this service on a client that adds the admin Bearer token, so callers
 * obtain it through adminApiService(token) rather than creating it themselves.
 */
package com.talvano.app.network

import com.talvano.app.network.model.AdminAccuracyData
import com.talvano.app.network.model.AdminActivityData
import com.talvano.app.network.model.AdminAnalyticsEnvelope
import com.talvano.app.network.model.AdminInsightsData
import com.talvano.app.network.model.AdminLiveData
import com.talvano.app.network.model.AdminOverviewData
import com.talvano.app.network.model.AdminPaymentsData
import com.talvano.app.network.model.AdminRegistrationsData
import com.talvano.app.network.model.AdminRiskData
import com.talvano.app.network.model.AdminTestsData
import com.talvano.app.network.model.AdminTopStudentsData
import retrofit2.http.GET
import retrofit2.http.Query

interface AdminApiService {

    @GET("admin/analytics/overview")
    suspend fun overview(@Query("period") period: String = "30d"): AdminAnalyticsEnvelope<AdminOverviewData>

    @GET("admin/analytics/activity")
    suspend fun activity(@Query("period") period: String = "30d"): AdminAnalyticsEnvelope<AdminActivityData>

    @GET("admin/analytics/payments")
    suspend fun payments(@Query("period") period: String = "30d"): AdminAnalyticsEnvelope<AdminPaymentsData>

    @GET("admin/analytics/tests")
    suspend fun tests(@Query("period") period: String = "30d"): AdminAnalyticsEnvelope<AdminTestsData>

    @GET("admin/analytics/insights")
    suspend fun insights(@Query("period") period: String = "30d"): AdminAnalyticsEnvelope<AdminInsightsData>

    @GET("admin/analytics/accuracy")
    suspend fun accuracy(@Query("period") period: String = "30d"): AdminAnalyticsEnvelope<AdminAccuracyData>

    @GET("admin/analytics/registrations")
    suspend fun registrations(@Query("period") period: String = "30d"): AdminAnalyticsEnvelope<AdminRegistrationsData>

    /**
     * Unlike the other endpoints, live defaults its period to "today" instead of "30d".
     */
    @GET("admin/analytics/live")
    suspend fun live(@Query("period") period: String = "today"): AdminAnalyticsEnvelope<AdminLiveData>

    /**
     * Paging defaults to the first page of 20 rows, and risk below uses the same defaults.
     */
    @GET("admin/analytics/top-students")
    suspend fun topStudents(
        @Query("period") period: String = "30d",
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 20,
    ): AdminAnalyticsEnvelope<AdminTopStudentsData>

    @GET("admin/analytics/risk")
    suspend fun risk(
        @Query("period") period: String = "30d",
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 20,
    ): AdminAnalyticsEnvelope<AdminRiskData>
}
