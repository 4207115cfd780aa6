/*
 * Declares the student-side HTTP API as a Retrofit interface, so Retrofit builds the
 * implementation and each relative path resolves against the client's base URL. Every method is a
 * suspend function that returns the decoded body directly, so a non-2xx reply raises an exception
 * rather than returning an error value. Exams, exam series, complete papers and subscription
 * papers each pair a purchase order call with a verify call under the same id path segment. Most
 * reads come wrapped in ApiEnvelope or ApiEnvelopeWithMeta, while account and purchase actions
 * return SimpleMessageResponse.
 */
package com.talvano.app.network

import com.google.gson.JsonObject
import com.talvano.app.network.model.ApiEnvelope
import com.talvano.app.network.model.ApiEnvelopeWithMeta
import com.talvano.app.network.model.DeleteAccountRequest
import com.talvano.app.network.model.ExamDetailPayload
import com.talvano.app.network.model.ExamResultPayload
import com.talvano.app.network.model.ExamSeriesDetailEnvelope
import com.talvano.app.network.model.ExamSeriesRow
import com.talvano.app.network.model.ExamSummary
import com.talvano.app.network.model.FcmTokenRequest
import com.talvano.app.network.model.MyPasswordUpdateRequest
import com.talvano.app.network.model.PaymentHistoryPayload
import com.talvano.app.network.model.PerformanceReportPayload
import com.talvano.app.network.model.PromotionsPayload
import com.talvano.app.network.model.RazorpayOrderResponse
import com.talvano.app.network.model.SimpleMessageResponse
import com.talvano.app.network.model.StudentLeaderboardPayload
import com.talvano.app.network.model.StudentProfilePayload
import com.talvano.app.network.model.StudentProfileUpdateRequest
import com.talvano.app.network.model.SubmitExamPayload
import com.talvano.app.network.model.SubmitExamRequest
import com.talvano.app.network.model.SubscriptionPaperItem
import com.talvano.app.network.model.SubscriptionTrialStartPayload
import com.talvano.app.network.model.VerifyPurchaseRequest
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface StudentApiService {

    /**
     * Reads the profile, and updateProfile below returns the same payload type, so a caller can
     * take the edited profile straight from the update reply.
     */
    @GET("my/profile")
    suspend fun myProfile(): ApiEnvelope<StudentProfilePayload>

    @PUT("my/profile")
    suspend fun updateProfile(@Body request: StudentProfileUpdateRequest): ApiEnvelope<StudentProfilePayload>

    @PUT("my/password")
    suspend fun updateMyPassword(@Body request: MyPasswordUpdateRequest): SimpleMessageResponse

    @HTTP(method = "DELETE", path = "my/account", hasBody = true)
    suspend fun deleteMyAccount(@Body request: DeleteAccountRequest): SimpleMessageResponse

    @GET("my/exams")
    suspend fun myExams(): ApiEnvelope<List<ExamSummary>>

    /**
     * The Long id is turned into text and put into the path, so id 42 requests my/exams/42.
     */
    @GET("my/exams/{examId}")
    suspend fun examDetail(@Path("examId") examId: Long): ApiEnvelope<ExamDetailPayload>

    /**
     * Both the answers and the exam id travel together, with the id in the path and the answers in
     * the JSON body.
     */
    @POST("my/exams/{examId}/submit")
    suspend fun submitExam(
        @Path("examId") examId: Long,
        @Body request: SubmitExamRequest,
    ): ApiEnvelope<SubmitExamPayload>

    /**
     * The verify call below takes the same examId plus a VerifyPurchaseRequest, so it only makes
     * sense after this order exists.
     */
    @POST("my/exams/{examId}/purchase/order")
    suspend fun createPurchaseOrder(@Path("examId") examId: Long): RazorpayOrderResponse

    @POST("my/exams/{examId}/purchase/verify")
    suspend fun verifyPurchase(
        @Path("examId") examId: Long,
        @Body body: VerifyPurchaseRequest,
    ): SimpleMessageResponse

    @GET("my/results")
    suspend fun myResults(): ApiEnvelope<List<ExamResultPayload>>

    /**
     * This call and the next two hit three different paths but decode into the same
     * PaymentHistoryPayload, so any of them can feed the same screen code.
     */
    @GET("my/payments")
    suspend fun myPaymentsMy(): ApiEnvelope<PaymentHistoryPayload>

    @GET("payment-history")
    suspend fun myPaymentsPaymentHistory(): ApiEnvelope<PaymentHistoryPayload>

    @GET("student/payments")
    suspend fun myPaymentsStudent(): ApiEnvelope<PaymentHistoryPayload>

    /**
     * Returns an untyped JsonObject, leaving every field lookup and type check to the caller.
     */
    @GET("my/analytics/overview")
    suspend fun myAnalyticsOverview(): ApiEnvelope<JsonObject>

    /**
     * Called from Kotlin without an argument, the default still goes out as period=overall in the
     * query string.
     */
    @GET("my/analytics/report")
    suspend fun myAnalyticsReport(@Query("period") period: String = "overall"): ApiEnvelope<PerformanceReportPayload>

    @GET("my/analytics/rank-trends")
    suspend fun myAnalyticsRankTrends(@Query("scope") scope: String = "last_exam"): ApiEnvelope<JsonObject>

    /**
     * A null subjectId drops subject_id from the query entirely, so the request is not filtered by
     * subject.
     */
    @GET("my/analytics/accuracy")
    suspend fun myAnalyticsAccuracy(
        @Query("trend") trend: String = "weekly",
        @Query("subject_id") subjectId: Long? = null,
    ): ApiEnvelope<JsonObject>

    /**
     * Page numbering starts at 1 by default, with 20 rows per page sorted by accuracy unless the
     * caller passes other values.
     */
    @GET("my/analytics/topics")
    suspend fun myAnalyticsTopics(
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 20,
        @Query("sort") sort: String = "accuracy",
    ): ApiEnvelope<JsonObject>

    /**
     * Uses the WithMeta envelope, unlike the single-object calls, so list metadata arrives
     * alongside the rows.
     */
    @GET("my/exam-series")
    suspend fun myExamSeries(): ApiEnvelopeWithMeta<List<ExamSeriesRow>>

    @GET("my/exam-series/{seriesId}")
    suspend fun examSeriesDetail(@Path("seriesId") seriesId: Long): ExamSeriesDetailEnvelope

    @POST("my/exam-series/{seriesId}/purchase/order")
    suspend fun createExamSeriesPurchaseOrder(@Path("seriesId") seriesId: Long): RazorpayOrderResponse

    @POST("my/exam-series/{seriesId}/purchase/verify")
    suspend fun verifyExamSeriesPurchase(
        @Path("seriesId") seriesId: Long,
        @Body body: VerifyPurchaseRequest,
    ): SimpleMessageResponse

    /**
     * Takes only the series id and sends no body, unlike verify, which also needs the order
     * details.
     */
    @POST("my/exam-series/{seriesId}/purchase/dummy")
    suspend fun dummyExamSeriesPurchase(@Path("seriesId") seriesId: Long): SimpleMessageResponse

    @GET("my/complete-paper")
    suspend fun myCompletePaper(): ApiEnvelopeWithMeta<List<ExamSeriesRow>>

    /**
     * Decodes into ExamSeriesDetailEnvelope, the same type as examSeriesDetail, so one detail
     * model serves both series and complete papers.
     */
    @GET("my/complete-paper/{seriesId}")
    suspend fun completePaperDetail(@Path("seriesId") seriesId: Long): ExamSeriesDetailEnvelope

    @POST("my/complete-paper/{seriesId}/purchase/order")
    suspend fun createCompletePaperPurchaseOrder(@Path("seriesId") seriesId: Long): RazorpayOrderResponse

    @POST("my/complete-paper/{seriesId}/purchase/verify")
    suspend fun verifyCompletePaperPurchase(
        @Path("seriesId") seriesId: Long,
        @Body body: VerifyPurchaseRequest,
    ): SimpleMessageResponse

    @POST("my/complete-paper/{seriesId}/purchase/dummy")
    suspend fun dummyCompletePaperPurchase(@Path("seriesId") seriesId: Long): SimpleMessageResponse

    @GET("my/promotions")
    suspend fun myPromotions(): ApiEnvelope<PromotionsPayload>

    @GET("my/subscriptions/papers")
    suspend fun mySubscriptionPapers(): ApiEnvelopeWithMeta<List<SubscriptionPaperItem>>

    /**
     * All three trial start calls (this one plus those for exam series and complete papers) return
     * SubscriptionTrialStartPayload, differing only in path.
     */
    @POST("my/subscriptions/papers/{paperId}/trial/start")
    suspend fun startSubscriptionTrial(@Path("paperId") paperId: Long): ApiEnvelope<SubscriptionTrialStartPayload>

    @POST("my/subscriptions/papers/{paperId}/purchase/order")
    suspend fun createSubscriptionPurchaseOrder(@Path("paperId") paperId: Long): RazorpayOrderResponse

    @POST("my/subscriptions/papers/{paperId}/purchase/verify")
    suspend fun verifySubscriptionPurchase(
        @Path("paperId") paperId: Long,
        @Body body: VerifyPurchaseRequest,
    ): SimpleMessageResponse

    @POST("my/subscriptions/papers/{paperId}/purchase/dummy")
    suspend fun dummySubscriptionPaperPurchase(@Path("paperId") paperId: Long): SimpleMessageResponse

    @POST("my/exam-series/{seriesId}/trial/start")
    suspend fun startExamSeriesTrial(@Path("seriesId") seriesId: Long): ApiEnvelope<SubscriptionTrialStartPayload>

    @POST("my/complete-paper/{seriesId}/trial/start")
    suspend fun startCompletePaperTrial(@Path("seriesId") seriesId: Long): ApiEnvelope<SubscriptionTrialStartPayload>

    /**
     * Registers this device's push token with the backend, sent as the FcmTokenRequest body.
     */
    @POST("my/device/fcm-token")
    suspend fun registerFcmToken(@Body body: FcmTokenRequest): SimpleMessageResponse

    /**
     * Each null filter is left out of the query, so with no exam_id or subject_id the board is
     * ranked only by period.
     */
    @GET("my/leaderboard")
    suspend fun myLeaderboard(
        @Query("period") period: String = "overall",
        @Query("exam_id") examId: Long? = null,
        @Query("subject_id") subjectId: Long? = null,
    ): ApiEnvelope<StudentLeaderboardPayload>
}
