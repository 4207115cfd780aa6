package com.talvano.app.ui.student

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Menu
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.talvano.app.AboutMahatetScreen
import com.talvano.app.StudentLeaderboardScreen
import com.talvano.app.StudentPapersScreen
import com.talvano.app.StudentPromotionsScreen
import com.talvano.app.StudentSubscriptionsScreen
import com.talvano.app.SyllabusPaperOneScreen
import com.talvano.app.SyllabusPaperTwoScreen
import com.talvano.app.data.StudentExamRepository
import com.talvano.app.network.model.ExamSummary
import com.talvano.app.ui.common.BrandWordmark
import com.talvano.app.ui.common.ColorfulLoadingIndicator
import com.talvano.app.ui.common.ErrorToastPopup
import com.talvano.app.ui.common.InAppWebPageScreen
import com.talvano.app.ui.common.SuccessToastPopup
import com.talvano.app.ui.common.uiTitleWords
import com.talvano.app.ui.content.CracktetContentData
import com.talvano.app.ui.content.FaqScreen
import com.talvano.app.ui.content.TetUpdatesScreen
import com.talvano.app.ui.legal.CracktetLegalContent
import com.talvano.app.ui.legal.LegalNativeScreen
import com.talvano.app.ui.payment.ExamPaymentScreen
import com.talvano.app.ui.student.exam.StudentExamAnswerReviewScreen
import com.talvano.app.ui.student.exam.StudentExamInstructionsScreen
import com.talvano.app.ui.student.exam.StudentExamListScreen
import com.talvano.app.ui.student.exam.StudentExamTakeScreen
import com.talvano.app.ui.student.examseries.ExamSeriesPurchaseScreen
import com.talvano.app.ui.student.examseries.StudentExamSeriesListScreen
import com.talvano.app.ui.student.payments.StudentMyPaymentsScreen
import com.talvano.app.ui.student.profile.StudentProfileScreen
import com.talvano.app.ui.student.results.StudentResultScreen
import com.talvano.app.ui.theme.crackTetShellBarBrush
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Content of the student portal card: the header bar, the screen for the
// selected tab, the bottom bar and the toast, loading and connectivity overlays.
@Composable
fun ColumnScope.StudentAreaCardContent(
    s: StudentPortalUiState,
    isOnline: Boolean,
    portal: StudentPortalViewModel,
    scope: CoroutineScope,
    drawerState: DrawerState,
    repo: StudentExamRepository,
    openLink: (String) -> Unit,
    context: Context,
    onPendingPaperPurchaseChange: (PendingPaperPurchaseDisplay?) -> Unit,
    onLogout: () -> Unit,
    navBarStudentName: String,
    studentName: String,
    handlePaperTrialStart: (Long) -> Unit,
    onPaperPurchaseTap: (Long) -> Unit,
) {
    Box(Modifier.fillMaxSize()) {
        // Exam screens and the in-app browser take the whole card without the header bar.
        val examFullScreen =
            s.selectedTab == "take" || s.selectedTab == "exam_review" || s.selectedTab == "instructions"
        val webFullScreen = s.selectedTab == "web"
        // Only "take", "exam_review", "instructions" and "web" drop the header. Every other route
        // gets the header and the 16dp side padding below.
        val showGradientHeader = !examFullScreen && !webFullScreen
        // Exam screens always hide the bar. For every other route, including "web",
        // shouldShowStudentPortalBottomBar decides.
        val showBottomBar = !examFullScreen &&
            shouldShowStudentPortalBottomBar(StudentPortalDestination.fromRoute(s.selectedTab))
        Column(Modifier.fillMaxSize()) {
            if (showGradientHeader) {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
                        .background(crackTetShellBarBrush())
                        .padding(vertical = 8.dp)
                ) {
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 4.dp, vertical = 0.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        IconButton(
                            onClick = { scope.launch { drawerState.open() } },
                            colors = IconButtonDefaults.iconButtonColors(contentColor = Color.White),
                        ) {
                            Icon(
                                Icons.Rounded.Menu,
                                contentDescription = "Open menu",
                                tint = Color.White,
                                modifier = Modifier.size(22.dp),
                            )
                        }
                        Column(
                            Modifier.weight(1f),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            BrandWordmark(
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Black,
                                letterSpacing = (-0.2).sp,
                            )
                        }
                        IconButton(
                            onClick = { portal.onProfileTap() },
                            colors = IconButtonDefaults.iconButtonColors(contentColor = Color.White),
                        ) {
                            Icon(
                                Icons.Rounded.Person,
                                contentDescription = "Profile",
                                tint = Color.White,
                                modifier = Modifier.size(22.dp),
                            )
                        }
                    }
                }
            }
            Column(
                Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = if (showGradientHeader) 16.dp else 0.dp)
            ) {
                // The 12dp gap separates content from the header. It is omitted in full-screen
                // mode so content starts at the card top.
                if (showGradientHeader) {
                    Spacer(Modifier.height(12.dp))
                }
                Box(
                    Modifier
                        .fillMaxSize()
                ) {
                    // Tabs are checked in order, and the final else renders the exam take screen.
                    // That covers "take" and also any route string not matched above, so a
                    // misspelled route opens the exam screen rather than an empty card.
                    when {
                        s.selectedTab == "tet_updates" ->
                            TetUpdatesScreen(
                                modifier = Modifier.fillMaxSize(),
                                updates = s.tetUpdates.ifEmpty { CracktetContentData.tetUpdates },
                                openLink = openLink
                            )
                        s.selectedTab == "dashboard" ->
                            StudentDashboardScreen(
                                s.exams,
                                s.subscriptionPapers,
                                s.examSeriesList,
                                s.mahatetExamDateIso,
                                s.dashboardRefreshing,
                                { scope.launch { portal.refreshDashboard() } },
                                { portal.onDashboardTab("list") },
                                { portal.onDashboardTab("exam_series") },
                                { portal.onDashboardTab("complete_paper") },
                                { portal.onDashboardTab("my_exams") },
                                { portal.onDashboardTab("subscriptions") },
                                { portal.onDashboardTab("leaderboard") },
                                { portal.onDashboardTab("analytics") },
                                { portal.onDashboardTab("offers") },
                                s.profileName.ifBlank { studentName },
                            )
                        s.selectedTab == "leaderboard" ->
                            StudentLeaderboardScreen(
                                s.leaderboardPayload,
                                s.leaderboardLoading,
                                s.leaderboardPeriod,
                                { period -> scope.launch { portal.loadLeaderboard(period) } },
                                { scope.launch { portal.refreshLeaderboard() } },
                            )
                        s.selectedTab == "analytics" ->
                            StudentPerformanceReportScreen(
                                s.performanceReport,
                                s.performanceReportLoading,
                                { scope.launch { portal.refreshPerformanceReport() } },
                                { portal.onDashboardTab("result") },
                                { portal.onDashboardTab("list") },
                                s.performanceReportPeriod,
                                { period -> scope.launch { portal.loadPerformanceReport(period) } },
                            )
                        s.selectedTab == "offers" ->
                            StudentPromotionsScreen(
                                s.promotionsPayload,
                                s.promotionsLoading,
                                { route -> portal.onDashboardTab(route) },
                                { scope.launch { portal.loadPromotions() } },
                                openLink,
                            )
                        s.selectedTab == "result" -> {
                            // The state property is copied to a local so the null check
                            // smart-casts for the questions access.
                            val reviewDetail = s.examReviewDetail
                            // Reviewing answers is offered only when the key has at least one correct option.
                            val onReviewAnswers: (() -> Unit)? =
                                if (reviewDetail != null &&
                                    reviewDetail.questions.any { !it.correct_option.isNullOrBlank() }
                                ) {
                                    { portal.onReviewAnswers() }
                                } else {
                                    null
                                }
                            StudentResultScreen(
                                studentName = navBarStudentName,
                                examName = s.submittedExamName,
                                report = s.submittedResult,
                                history = s.resultHistory,
                                historyLoading = s.resultHistoryLoading,
                                onHistoryTap = portal::onResultHistoryTap,
                                onReviewAnswers = onReviewAnswers,
                                reports = s.performanceReport?.examAttemptsOrEmpty() ?: emptyList(),
                            )
                        }
                        s.selectedTab == "payment" -> {
                            // Copying to a local lets the null check smart-cast payExamId to
                            // non-null for ExamPaymentScreen.
                            val payExamId = s.paymentExamId
                            if (payExamId != null) {
                                // paySubject is null when the exam is not in s.exams. The payment
                                // screen still opens with only the id.
                                val paySubject = s.exams.find { it.id == payExamId }
                                ExamPaymentScreen(
                                    payExamId,
                                    paySubject,
                                    repo,
                                    ::formatRupees,
                                    ::formatIsoDate,
                                    ::paymentStatusLabel,
                                    { portal.onPaymentDismiss() },
                                    { portal.onPaymentSuccess() },
                                )
                            } else {
                                // With no exam id, nothing is drawn and the view model is told
                                // once. LaunchedEffect(Unit) runs again only if this branch leaves
                                // and re-enters composition, not on recomposition.
                                LaunchedEffect(Unit) { portal.onPaymentMissing() }
                                Box(Modifier.fillMaxSize())
                            }
                        }
                        s.selectedTab == "my_exams" ->
                            StudentExamSeriesListScreen(
                                s.examSeriesList.filter { it.hasSeriesAccess },
                                s.examSeriesLoading,
                                false,
                                ::formatRupees,
                                ::formatIsoDate,
                                { portal.onSeriesRefresh() },
                                { id -> portal.onExamSeriesOpen(id) },
                                { id -> portal.onExamSeriesPurchase(id) },
                                { portal.onDashboardTab("complete_paper") },
                                { id -> portal.onPaperStart(id) },
                                { id -> portal.onPaperResult(id) },
                                "Library",
                                "My series",
                                "Series you already own or have on trial \u2014 same as My exams on the website.",
                                "No series yet",
                                "Unlock a domain series from the exam store. Owned series appear here.",
                            )
                        s.selectedTab == "profile" -> {
                            // The flag is remembered inside this branch only. It is dropped when
                            // the profile tab leaves composition and starts as false on each
                            // return.
                            var accountActionBusy by remember { mutableStateOf(false) }
                            StudentProfileScreen(
                                s.profileName,
                                s.profileDob,
                                s.profileAddress,
                                s.profileMobile,
                                s.profileEmail,
                                { portal.onProfileNameChange(it) },
                                { portal.onProfileDobChange(it) },
                                { portal.onProfileAddressChange(it) },
                                { portal.onProfileMobileChange(it) },
                                { portal.onProfileEmailChange(it) },
                                { scope.launch { portal.saveProfile() } },
                                { current, newPassword, confirm ->
                                    scope.launch { portal.changePassword(current, newPassword, confirm) }
                                },
                                s.isLoading,
                                {
                                    // The busy flag is set before the coroutine starts, so the
                                    // screen shows the action as busy at once. Inside, the pending
                                    // paper purchase is cleared before the session, and the flag
                                    // is reset before onLogout hands off.
                                    accountActionBusy = true
                                    scope.launch {
                                        onPendingPaperPurchaseChange(null)
                                        clearStudentSession(context)
                                        accountActionBusy = false
                                        onLogout()
                                    }
                                },
                                accountActionBusy,
                                { password ->
                                    accountActionBusy = true
                                    // The busy flag is reset whatever deleteAccount returns. The
                                    // pending purchase and session are cleared, and onLogout
                                    // called, only when it returns true. On false the student
                                    // stays on the profile tab with the session intact.
                                    scope.launch {
                                        val deleted = portal.deleteAccount(password)
                                        accountActionBusy = false
                                        if (deleted) {
                                            onPendingPaperPurchaseChange(null)
                                            clearStudentSession(context)
                                            onLogout()
                                        }
                                    }
                                },
                            )
                        }
                        s.selectedTab == "faq" ->
                            FaqScreen(Modifier.fillMaxSize())
                        s.selectedTab == "web" -> {
                            // The URL is trimmed first, so a whitespace-only value counts as
                            // empty. The header is already hidden for "web", so an empty URL
                            // leaves the card blank apart from the onWebEmpty call.
                            val u = s.inAppBrowserUrl?.trim().orEmpty()
                            if (u.isNotEmpty())
                                InAppWebPageScreen(
                                    u,
                                    s.inAppBrowserTitle,
                                    { portal.onWebBack() },
                                    { link -> openExternalLink(context, link) },
                                    Modifier.fillMaxSize(),
                                )
                            else
                                LaunchedEffect(Unit) { portal.onWebEmpty() }
                        }
                        s.selectedTab == "list" -> {
                            // The exam list is refreshed each time this branch enters composition.
                            // Plain recomposition does not trigger it, because the key is Unit.
                            LaunchedEffect(Unit) { portal.refreshExams() }
                            StudentExamListScreen(
                                s.exams,
                                s.draftExamIds,
                                { id -> portal.onExamStart(id) },
                                { id -> portal.onExamResume(id) },
                                { id -> portal.onExamBuy(id) },
                                { portal.onDashboardTab("plans") },
                            )
                        }
                        s.selectedTab == "plans" ->
                            Box(Modifier.fillMaxSize()) {
                                StudentPapersScreen(
                                    s.exams,
                                    s.subscriptionPapers,
                                    false,
                                    s.paperTrialAccessEndsAtIso,
                                    s.dummyPurchaseEnabledPapers,
                                    handlePaperTrialStart,
                                    onPaperPurchaseTap,
                                    { portal.refreshPapers() },
                                    { id -> portal.onPaperOpen(id) },
                                )
                            }
                        s.selectedTab == "exam_review" ->
                            StudentExamAnswerReviewScreen(
                                examDetail = s.examReviewDetail,
                                displayCache = s.examDisplayCache,
                                answers = s.examReviewAnswers,
                                onBack = portal::onExamReviewBack,
                            )
                        s.selectedTab == "exam_series_purchase" -> {
                            val seriesId = s.paymentSeriesId
                            // The series may be listed either in the exam-series store or among complete papers.
                            val row = seriesId?.let { id ->
                                s.examSeriesList.firstOrNull { it.id == id }
                                    ?: s.completePaperList.firstOrNull { it.id == id }
                            }
                            ExamSeriesPurchaseScreen(
                                seriesId,
                                row,
                                repo,
                                ::formatRupees,
                                ::formatIsoDate,
                                { portal.onExamSeriesPurchaseBack(row) },
                                if (row?.is_complete_paper == true) s.dummyPurchaseEnabledCompletePaper
                                else s.dummyPurchaseEnabledExamSeries,
                                { seriesId?.let { portal.onExamSeriesPurchased(it) } },
                                { id -> portal.onExamSeriesOpen(id) },
                                row?.is_complete_paper == true,
                            )
                        }
                        // Unlike "my_exams", the full series list is shown here, with the store's
                        // dummy-purchase flag and the screen's default titles.
                        s.selectedTab == "exam_series" ->
                            StudentExamSeriesListScreen(
                                s.examSeriesList,
                                s.examSeriesLoading,
                                s.dummyPurchaseEnabledExamSeries,
                                ::formatRupees,
                                ::formatIsoDate,
                                { portal.onSeriesRefresh() },
                                { id -> portal.onExamSeriesOpen(id) },
                                { id -> portal.onExamSeriesPurchase(id) },
                                { portal.onDashboardTab("complete_paper") },
                                { id -> portal.onPaperStart(id) },
                                { id -> portal.onPaperResult(id) },
                            )
                        // Same list screen as the series store, fed the complete-paper list and
                        // refresh. Its cross-link button leads to "exam_series", while the series
                        // store's leads back here.
                        s.selectedTab == "complete_paper" ->
                            StudentExamSeriesListScreen(
                                s.completePaperList,
                                s.completePaperLoading,
                                s.dummyPurchaseEnabledCompletePaper,
                                ::formatRupees,
                                ::formatIsoDate,
                                { portal.onCompletePaperRefresh() },
                                { id -> portal.onExamSeriesOpen(id) },
                                { id -> portal.onExamSeriesPurchase(id) },
                                { portal.onDashboardTab("exam_series") },
                                { id -> portal.onPaperStart(id) },
                                { id -> portal.onPaperResult(id) },
                                "Full mocks",
                                "Complete Paper",
                                "Full-length papers, separate from the exam-series store \u2014 same as the website.",
                                "No Complete Paper yet",
                                "When Complete Paper products are published, they appear here.",
                            )
                        s.selectedTab == "syllabus_paper_1" -> SyllabusPaperOneScreen()
                        s.selectedTab == "syllabus_paper_2" -> SyllabusPaperTwoScreen()
                        s.selectedTab == "about_mahatet" ->
                            AboutMahatetScreen(
                                { portal.onDashboardTab("syllabus_paper_1") },
                                { portal.onDashboardTab("syllabus_paper_2") },
                                { portal.onDashboardTab("tet_updates") },
                                { portal.onDashboardTab("faq") },
                            )
                        s.selectedTab == "legal_privacy" -> {
                            LegalNativeScreen(
                                uiTitleWords("Privacy policy"),
                                CracktetLegalContent.privacyHeadline,
                                CracktetLegalContent.privacySubtitle,
                                CracktetLegalContent.privacySections,
                                { portal.onLegalBack() },
                                Modifier.fillMaxSize(),
                                false,
                            )
                        }
                        s.selectedTab == "legal_terms" -> {
                            LegalNativeScreen(
                                uiTitleWords("Terms and conditions"),
                                CracktetLegalContent.termsHeadline,
                                CracktetLegalContent.termsSubtitle,
                                CracktetLegalContent.termsSections,
                                { portal.onLegalBack() },
                                Modifier.fillMaxSize(),
                                false,
                            )
                        }
                        s.selectedTab == "subscriptions" ->
                            StudentSubscriptionsScreen(
                                s.subscriptionPapers,
                                { portal.onDashboardTab("plans") },
                                { portal.refreshSubscriptions() },
                            )
                        s.selectedTab == "payments" ->
                            StudentMyPaymentsScreen(
                                s.paymentHistory,
                                s.paymentsLoading,
                                { portal.onPaymentsBack() },
                                { portal.onDashboardTab("exam_series") },
                                { scope.launch { portal.loadPaymentHistory() } },
                            )
                        s.selectedTab == "instructions" -> {
                            val selectedExamId = s.selectedExamId
                            // Exams outside the catalogue are looked up in the series and complete papers.
                            val examSummary =
                                s.exams.firstOrNull { it.id == selectedExamId }
                                    ?: s.examSeriesList.asSequence()
                                        .flatMap { row -> row.exams.asSequence() }
                                        .firstOrNull { it.id == selectedExamId }
                                        ?.let { ExamSummary(it.id, it.name) }
                                    ?: s.completePaperList.asSequence()
                                        .flatMap { row -> row.exams.asSequence() }
                                        .firstOrNull { it.id == selectedExamId }
                                        ?.let { ExamSummary(it.id, it.name) }
                                    ?: selectedExamId?.let { ExamSummary(it, "Exam") }
                            StudentExamInstructionsScreen(
                                examSummary,
                                s.profileName.ifBlank { studentName },
                                { portal.onInstructionsBack() },
                                { portal.onInstructionsStart() },
                            )
                        }
                        else ->
                            StudentExamTakeScreen(
                                s.examDetail,
                                s.examDisplayCache,
                                portal.examTake,
                                { index -> portal.onTakeQuestionSelect(index) },
                                { questionId, option -> portal.onTakeAnswer(questionId, option) },
                                portal.examTimer,
                                { scope.launch { portal.submitExam() } },
                                s.examSubmitInProgress,
                                isOnline,
                                { portal.onTakeExit() },
                            )
                    }
                }
            }
            if (showBottomBar) {
                StudentPortalBottomBar(
                    StudentPortalDestination.fromRoute(s.selectedTab),
                    { portal.onBottomBarHome(s.selectedTab) },
                    { portal.onDashboardTab("my_exams") },
                    { portal.onDashboardTab("analytics") },
                    { portal.onDashboardTab("profile") },
                    ::studentPortalTabLabel,
                )
            }
        }
        // 88dp keeps the toasts above the bottom bar. Without the bar, 24dp keeps them off the
        // card edge.
        val bottomBarPadding = if (showBottomBar) 88.dp else 24.dp
        val infoMessage = s.infoMessage
        // Connectivity errors are shown in the dialog below instead of a toast.
        val errorMessage = s.errorMessage?.takeUnless { StudentExamRepository.shouldOfferConnectivityDialog(it) }
        if (errorMessage != null) {
            // The zIndex of 9 against the success toast's 8 draws the error on top if the two
            // overlap.
            ErrorToastPopup(
                errorMessage,
                Modifier
                    .align(Alignment.BottomCenter)
                    .padding(horizontal = 16.dp)
                    .padding(bottom = bottomBarPadding + (if (infoMessage != null) 72.dp else 0.dp))
                    .zIndex(9f),
            )
        }
        if (infoMessage != null) {
            SuccessToastPopup(
                infoMessage,
                Modifier
                    .align(Alignment.BottomCenter)
                    .padding(horizontal = 16.dp)
                    .padding(bottom = bottomBarPadding)
                    .zIndex(8f),
            )
        }
        // The dimming overlay is skipped only while an exam is being taken with its detail loaded.
        // The take screen gets examSubmitInProgress for its own progress state, so the overlay
        // would only hide the questions and timer. On "take" with no exam detail yet, the overlay
        // still shows.
        if (s.isLoading && !(s.selectedTab == "take" && s.examDetail != null)) {
            Box(
                Modifier
                    .fillMaxSize()
                    .background(Color(0xFF0F172A).copy(alpha = 0.36f)),
                contentAlignment = Alignment.Center,
            ) {
                ColorfulLoadingIndicator("Loading\u2026", false)
            }
        }
        // Both conditions must hold. While offline, a connectivity error stays in state without a
        // dialog, and the Retry button only appears once isOnline is true again.
        if (isOnline && StudentExamRepository.shouldOfferConnectivityDialog(s.errorMessage)) {
            AlertDialog(
                onDismissRequest = { portal.onConnectivityDismiss() },
                confirmButton = {
                    TextButton(
                        onClick = { portal.retryConnectivity() },
                    ) { Text("Retry") }
                },
                icon = { Icon(Icons.Rounded.Warning, contentDescription = null) },
                title = { Text("Connectivity issue") },
                text = {
                    Text(
                        "Something went wrong.",
                        color = Color(0xFF333333),
                    )
                },
            )
        }
    }
}
