/*
 * Holds the whole screen state of the student portal as one immutable value: navigation, exam
 * lists and series, payments, promotions, leaderboard and performance reports, a running exam
 * session, results and review, profile fields, TET content and an in-app browser target. Most
 * fetched payloads sit beside a Boolean loading flag, and the leaderboard and performance report
 * each carry a period string that defaults to "overall". The exam session spreads over several
 * fields: the exam detail, display texts keyed by question id, the session's question ids,
 * selected answers keyed by Long, the current question number and an optional countdown in
 * seconds. Info and error messages are nullable strings kept next to these.
 */
package com.talvano.app.ui.student

import com.talvano.app.data.exam.QuestionDisplayTexts
import com.talvano.app.network.model.ExamDetailPayload
import com.talvano.app.network.model.ExamResultPayload
import com.talvano.app.network.model.ExamSeriesRow
import com.talvano.app.network.model.ExamSummary
import com.talvano.app.network.model.PaymentHistoryPayload
import com.talvano.app.network.model.PerformanceReportPayload
import com.talvano.app.network.model.PromotionsPayload
import com.talvano.app.network.model.StudentLeaderboardPayload
import com.talvano.app.network.model.SubscriptionPaperItem
import com.talvano.app.ui.content.CracktetContentData

/**
 * Every property has a default, so StudentPortalUiState() starts on the dashboard tab with empty
 * collections, null payloads, blank profile strings and every flag false. As a data class, its
 * generated copy() changes only the named fields and keeps the rest. Its generated equals compares
 * every constructor property, so two states differ as soon as any one field, list or map differs.
 */
data class StudentPortalUiState(
    /** Student shell: selected tab (defaults to `dashboard`). */
    val selectedTab: String = "dashboard",
    val exams: List<ExamSummary> = emptyList(),
    val selectedExamId: Long? = null,
    /** Ids of the [exams] that are drafts. */
    val draftExamIds: Set<Long> = emptySet(),
    /** Exam whose payment is pending. */
    val paymentExamId: Long? = null,
    /** Exam series purchase in progress. */
    val paymentSeriesId: Long? = null,
    val examSeriesList: List<ExamSeriesRow> = emptyList(),
    val examSeriesLoading: Boolean = false,
    /** Full-paper rows. */
    val completePaperList: List<ExamSeriesRow> = emptyList(),
    val completePaperLoading: Boolean = false,
    /** Server flag for dummy full-paper purchases. */
    val dummyPurchaseEnabledCompletePaper: Boolean = false,
    val paymentHistory: PaymentHistoryPayload? = null,
    val paymentsLoading: Boolean = false,
    val promotionsPayload: PromotionsPayload? = null,
    val promotionsLoading: Boolean = false,
    val leaderboardPayload: StudentLeaderboardPayload? = null,
    val leaderboardLoading: Boolean = false,
    val leaderboardPeriod: String = "overall",
    val performanceReport: PerformanceReportPayload? = null,
    val performanceReportLoading: Boolean = false,
    val performanceReportPeriod: String = "overall",
    val examDetail: ExamDetailPayload? = null,
    /** Display texts per question id. */
    val examDisplayCache: Map<Long, QuestionDisplayTexts> = emptyMap(),
    /** Question ids of the current exam session. */
    val examSessionQuestionIds: Set<Long> = emptySet(),
    val selectedAnswers: Map<Long, String> = emptyMap(),
    val currentQuestion: Int = 0,
    val remainingSeconds: Int? = null,
    val examSubmitInProgress: Boolean = false,
    val isLoading: Boolean = false,
    /** Dashboard refresh in progress. */
    val dashboardRefreshing: Boolean = false,
    val infoMessage: String? = null,
    val errorMessage: String? = null,
    val submittedResult: ExamResultPayload? = null,
    val submittedExamName: String? = null,
    val examReviewDetail: ExamDetailPayload? = null,
    val examReviewAnswers: Map<Long, String> = emptyMap(),
    val resultHistory: List<ExamResultPayload> = emptyList(),
    val resultHistoryLoading: Boolean = false,
    val subscriptionPapers: List<SubscriptionPaperItem> = emptyList(),
    val dummyPurchaseEnabledPapers: Boolean = false,
    /** Server flag for dummy exam-series purchases. */
    val dummyPurchaseEnabledExamSeries: Boolean = false,
    /** ISO end time of the paper trial access. */
    val paperTrialAccessEndsAtIso: String? = null,
    val profileName: String = "",
    val profileDob: String = "",
    val profileAddress: String = "",
    val profileMobile: String = "",
    val profileEmail: String = "",
    val hadOfflineSession: Boolean = false,
    /** MAHATET exam date (ISO). */
    val mahatetExamDateIso: String? = null,
    /** TET update items. */
    val tetUpdates: List<CracktetContentData.TetUpdateItem> = emptyList(),
    val tetUpdatesLoading: Boolean = false,
    val pendingPaperCheckout: PaperCheckoutRequest? = null,
    val inAppBrowserUrl: String? = null,
    val inAppBrowserTitle: String? = null,
)
