package com.talvano.app.ui.student

import android.app.Activity
import android.app.Application
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.talvano.app.data.StudentExamRepository
import com.talvano.app.ui.common.displayTitleCase
import com.talvano.app.ui.shell.PortalDeepLink
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun StudentArea(
    authToken: String,
    studentName: String,
    onLogout: () -> Unit,
    isOnline: Boolean,
    pendingPaperPurchaseId: Long?,
    onPendingPaperPurchaseChange: (Long?) -> Unit,
    pendingDeepLinkTab: String?,
    onDeepLinkConsumed: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val application = context.applicationContext as Application
    // Keyed by authToken, so a different login gets its own ViewModel instead of reusing the
    // previous session's state.
    val portal: StudentPortalViewModel = viewModel(
        key = authToken,
        factory = StudentPortalViewModelFactory(application, authToken),
    )
    val ui = portal.uiState
    val scope = rememberCoroutineScope()
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val repo = portal.repository()

    val openLink: (String) -> Unit = { path ->
        portal.hideMobileChrome(false)
        portal.openInAppWebPage(path, null)
    }

    val displayStudentName = remember(studentName) {
        displayTitleCase(studentName.ifBlank { "Student" })
    }
    // The profile name from uiState wins over the login name. "Student" is used only when both are
    // blank.
    val navBarStudentName = remember(ui.profileName, studentName) {
        displayTitleCase(
            ui.profileName.takeIf { it.isNotBlank() } ?: studentName.ifBlank { "Student" },
        )
    }

    val navigateBack: () -> Unit = {
        portal.togglePreviousNavigation()
    }

    // Launched in viewModelScope, so the request continues if StudentArea leaves composition. The
    // offline retry calls this function again with the same paperId.
    fun beginTrialExam(paperId: Long) {
        portal.viewModelScope.launch {
            when (val result = portal.repository().startPaper(paperId, trial = true)) {
                is ApiResult.Success -> portal.loadPaperFromStart(result.data.id)
                is ApiResult.Failure -> portal.presentError(
                    when (result.reason) {
                        FailureReason.OFFLINE -> PortalErrorState(
                            title = "No connection",
                            detail = "Connect to the internet to start this trial paper.",
                            retryAction = { beginTrialExam(paperId) },
                        )
                        else -> PortalErrorState(detail = result.userMessage)
                    },
                )
            }
        }
    }

    // When fromPendingResume is false, this call records paperId as the pending purchase before
    // the network request and clears it again on failure. A resumed purchase leaves the pending id
    // to the caller. The offline retry keeps the same fromPendingResume value.
    fun beginPaperPurchaseCheckout(paperId: Long, fromPendingResume: Boolean) {
        portal.viewModelScope.launch {
            if (!fromPendingResume) {
                onPendingPaperPurchaseChange(paperId)
            }
            when (val result = portal.repository().startPackagePayment(paperId)) {
                is ApiResult.Success -> portal.beginPaperCheckout(
                    result.data.startCheckoutPayload(paperId),
                    paperId,
                    onPendingPaperPurchaseChange,
                )
                is ApiResult.Failure -> {
                    if (!fromPendingResume) {
                        onPendingPaperPurchaseChange(null)
                    }
                    portal.presentError(
                        if (result.reason == FailureReason.OFFLINE) {
                            PortalErrorState(
                                title = "No connection",
                                detail = "Connect to the internet to buy paid papers.",
                                retryAction = {
                                    beginPaperPurchaseCheckout(paperId, fromPendingResume)
                                },
                            )
                        } else {
                            PortalErrorState(detail = result.userMessage)
                        },
                    )
                }
            }
        }
    }
    val onPaperPurchaseTap: (Long) -> Unit = { paperId -> beginPaperPurchaseCheckout(paperId, false) }

    val drawerOpen = drawerState.currentValue == DrawerValue.Open
    // No back button on "dashboard", the root tab, or while the drawer is open.
    val showBackButton = !drawerOpen && ui.selectedTab != "dashboard"

    // The two handlers never both apply, because showBackButton requires the drawer to be closed.
    // Back closes the drawer first, then navigates.
    BackHandler(enabled = showBackButton, onBack = navigateBack)
    BackHandler(enabled = drawerOpen) {
        scope.launch { drawerState.close() }
    }

    // Runs again when the error or the pending purchase id changes, and reads the live uiState
    // rather than the captured `ui`. Only the exact "Multipal Login Detected ." message, ignoring
    // case, leads here. When a paper purchase is pending, recovery is tried first, and a true
    // result skips the logout.
    LaunchedEffect(ui.errorMessage, pendingPaperPurchaseId) {
        val message = portal.uiState.errorMessage ?: return@LaunchedEffect
        if (!message.equals("Multipal Login Detected .", ignoreCase = true)) return@LaunchedEffect

        if (pendingPaperPurchaseId != null &&
            portal.attemptMultipalLoginRecovery(pendingPaperPurchaseId, onPendingPaperPurchaseChange)
        ) {
            return@LaunchedEffect
        }

        // The toast is shown before the 900 ms delay so it is on screen before logout.
        // clearMessages runs before onLogout so the same error cannot start this effect again.
        Toast.makeText(context, "Multipal Login Detected .", Toast.LENGTH_LONG).show()
        delay(900)
        portal.clearMessages()
        onLogout()
    }

    LaunchedEffect(authToken, pendingPaperPurchaseId) {
        portal.maybeResumePendingPaperPurchase(pendingPaperPurchaseId, onPendingPaperPurchaseChange)
    }

    // A blank token leaves the deep link pending. Because authToken is a key, it is dispatched
    // once a token arrives. onDeepLinkConsumed is called only after dispatch so the caller can
    // drop the tab.
    LaunchedEffect(authToken, pendingDeepLinkTab) {
        val tab = pendingDeepLinkTab ?: return@LaunchedEffect
        if (authToken.isBlank()) return@LaunchedEffect
        PortalDeepLink.dispatchResolvedTab(
            tab = tab,
            onNavigateTab = { target -> portal.applyNavigation(target, scrollToTop = true) },
            onOpenExternalPath = { path, title -> portal.openInAppWebPage(path, title) },
        )
        onDeepLinkConsumed(tab)
    }

    // Going offline marks the session and closes the drawer. A later return online refreshes and
    // resets to "dashboard" only if that mark is still set. On the first run while online with no
    // mark, nothing happens.
    LaunchedEffect(isOnline) {
        if (!isOnline) {
            portal.markOfflineSession()
            drawerState.close()
            return@LaunchedEffect
        }
        if (authToken.isBlank() || !portal.hadOfflineSession()) {
            return@LaunchedEffect
        }
        drawerState.close()
        portal.clearOfflineSessionFlag()
        portal.refreshAfterReconnect()
        portal.applyNavigation("dashboard", scrollToTop = true)
    }

    // Auto-clears after 5 000 ms only if the same message is still showing. A newer message
    // changes the key, which cancels this wait and starts a fresh one.
    LaunchedEffect(ui.infoMessage) {
        val message = ui.infoMessage ?: return@LaunchedEffect
        delay(5_000)
        if (portal.uiState.infoMessage == message) {
            portal.clearInfo()
        }
    }

    LaunchedEffect(ui.errorMessage) {
        val message = ui.errorMessage ?: return@LaunchedEffect
        // The multiple-login message is handled by the effect above. Auto-clearing it here could
        // race that effect's logout.
        if (message.equals("Multipal Login Detected .", ignoreCase = true)) return@LaunchedEffect
        // Messages that offer the connectivity dialog stay until dismissed and are never
        // auto-cleared.
        if (StudentExamRepository.shouldOfferConnectivityDialog(message)) return@LaunchedEffect
        delay(5_000)
        if (portal.uiState.errorMessage == message) {
            portal.clearError()
        }
    }

    LaunchedEffect(authToken) {
        if (authToken.isNotBlank()) {
            portal.bootstrapAfterLogin()
        }
    }

    // Restarts when the tab or the exam id changes. The loop condition re-reads live state each
    // second, so it stops when the user leaves "take", the exam is cleared, or the timer reaches
    // 0. A tick comes after each 1 000 ms delay, so 60 seconds on the clock needs 60 passes.
    LaunchedEffect(ui.selectedTab, ui.examDetail?.exam?.id) {
        if (portal.uiState.selectedTab != "take" || portal.uiState.examDetail == null) return@LaunchedEffect
        while (portal.uiState.selectedTab == "take" &&
            portal.uiState.examDetail != null &&
            portal.examTimer.seconds > 0
        ) {
            delay(1_000)
            portal.tickExamTimer()
        }
    }

    // These three tabs show exam content. They get FLAG_SECURE plus the screen-on flags for as
    // long as one of them is selected.
    val secureExamTab =
        ui.selectedTab == "take" || ui.selectedTab == "exam_review" || ui.selectedTab == "instructions"

    // Keyed on secureExamTab, so flags are only touched when the user enters or leaves the exam
    // tabs. If the context is not an Activity, the window is null and no flag is changed.
    DisposableEffect(secureExamTab) {
        val window = (context as? Activity)?.window
        if (secureExamTab) {
            window?.addFlags(
                WindowManager.LayoutParams.FLAG_SECURE
                    or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            )
        } else {
            window?.clearFlags(
                WindowManager.LayoutParams.FLAG_SECURE
                    or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            )
        }
        // Clears only what this run added. A non-secure run has nothing to undo, because its body
        // already cleared the flags.
        onDispose {
            if (secureExamTab) {
                window?.clearFlags(
                    WindowManager.LayoutParams.FLAG_SECURE
                        or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                )
            }
        }
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // ON_PAUSE and ON_STOP both clamp the timer, so backgrounding can clamp twice in a row.
    // ON_RESUME adjusts by 0 rather than by a stored amount.
    DisposableEffect(lifecycleOwner, portal) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP || event == Lifecycle.Event.ON_PAUSE) {
                portal.clampExamTimer()
            }
            if (event == Lifecycle.Event.ON_RESUME) {
                portal.adjustExamTimer(0)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Keyed by authToken, so each new login skips its first tab reload, which bootstrapAfterLogin
    // already covers. It is a MutableState that the effect reads without using it as a key, so
    // flipping it does not restart the effect.
    val skipInitialTabReload = remember(authToken) { mutableStateOf(true) }
    LaunchedEffect(authToken, ui.selectedTab) {
        if (authToken.isBlank()) return@LaunchedEffect
        // Only the first run for a token returns early. Every later selectedTab change reloads the
        // visible tab.
        if (skipInitialTabReload.value) {
            skipInitialTabReload.value = false
            return@LaunchedEffect
        }
        val activeTab = portal.uiState.selectedTab
        portal.reloadVisibleTab(activeTab)
    }

    // Read during composition, so the dialog follows whatever popup the ViewModel reports on each
    // recomposition.
    val activePopup = portal.activeInAppPopup()
    // The checkout needs a ComponentActivity. Without one, the checkout is failed through the same
    // pending-id callback so the purchase is not left pending.
    LaunchedEffect(ui.pendingPaperCheckout) {
        if (portal.uiState.pendingPaperCheckout == null) return@LaunchedEffect
        val activity = context as? ComponentActivity
        if (activity == null) {
            portal.failPaperCheckout(
                "Payment screen is unavailable on this device.",
                onPendingPaperPurchaseChange,
            )
            return@LaunchedEffect
        }
        portal.openPendingPaperCheckout(activity, onPendingPaperPurchaseChange)
    }

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        ModalNavigationDrawer(
            drawerState = drawerState,
            drawerContent = {
                StudentDrawerPanel(
                    studentName = displayStudentName,
                    selectedTab = ui.selectedTab,
                    onSelectTab = { tab ->
                        scope.launch {
                            // close() suspends until the drawer is closed, so navigation happens
                            // after the drawer has closed.
                            drawerState.close()
                            portal.applyNavigation(tab, scrollToTop = true)
                        }
                    },
                    onOpenExternalPath = { _, _ -> },
                    onLogout = onLogout,
                )
            },
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                Scaffold(
                    bottomBar = {
                        AnimatedVisibility(
                            visible = ui.mobileChromeVisible,
                            enter = slideInVertically(
                                initialOffsetY = { it },
                                animationSpec = spring(
                                    dampingRatio = Spring.DampingRatioMediumBouncy,
                                    stiffness = Spring.StiffnessLow,
                                ),
                            ) + fadeIn(tween(180)),
                            exit = slideOutVertically(
                                targetOffsetY = { it },
                                animationSpec = spring(
                                    dampingRatio = Spring.DampingRatioNoBouncy,
                                    stiffness = Spring.StiffnessMedium,
                                ),
                            ) + fadeOut(tween(140)),
                        ) {
                            StudentBottomNav(
                                tabs = StudentPortalViewModel.NAV_TABS,
                                selectedTab = ui.selectedTab,
                                onSelectTab = { tab ->
                                    portal.applyNavigation(tab, scrollToTop = true)
                                },
                            )
                        }
                    },
                ) { innerPadding ->
                    Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
                        if (!isOnline) {
                            OfflineReconnectBanner(
                                onRetry = {
                                    scope.launch {
                                        // The flag is cleared before the connectivity check. The
                                        // later isOnline change therefore does not repeat the
                                        // refresh or the jump to "dashboard".
                                        portal.clearOfflineSessionFlag()
                                        if (StudentExamRepository.isOnline(context)) {
                                            portal.adjustExamTimer(0)
                                            portal.refreshAfterReconnect()
                                        }
                                    }
                                },
                            )
                        }
                        PortalTopRow(
                            studentName = navBarStudentName,
                            showBackButton = showBackButton,
                            onOpenMenu = { scope.launch { drawerState.open() } },
                            onBack = navigateBack,
                        )
                        InAppMessageBanners(
                            infoMessage = ui.infoMessage,
                            errorMessage = ui.errorMessage,
                            onDismissInfo = portal::clearInfo,
                            onDismissError = portal::clearError,
                        )

                        when (val route = resolveStudentPortalRoute(ui)) {
                            is StudentPortalRoute.Loading -> PortalLoadingState(modifier = Modifier.fillMaxSize())
                            is StudentPortalRoute.Take -> ExamTakingScreen(
                                exam = route.examDetail,
                                timerSeconds = portal.examTimer.seconds,
                                onExit = portal::exitExam,
                                onSubmit = portal::confirmExamSubmit,
                                modifier = Modifier.fillMaxSize(),
                            )
                            is StudentPortalRoute.ExamReview -> route.result?.let { results ->
                                ExamReviewScreen(
                                    results = results,
                                    onClose = { portal.applyNavigation("results", scrollToTop = true) },
                                    onTryAgain = portal::retakeFromResults,
                                    modifier = Modifier.fillMaxSize(),
                                )
                            }
                            is StudentPortalRoute.SubjectExams -> {
                                val subject = route.subject
                                // A SubjectExams route without a subject shows an error banner in
                                // place of the list.
                                if (subject == null) {
                                    InAppMessageBanners(
                                        infoMessage = null,
                                        errorMessage = "Subject not found for exams list",
                                        onDismissInfo = {},
                                        onDismissError = portal::clearError,
                                        modifier = Modifier.padding(16.dp),
                                    )
                                } else {
                                    SubjectExamsScreen(
                                        subjectExamsState = route.state,
                                        subject = subject,
                                        onBackToSubjects = { portal.applyNavigation("exams", scrollToTop = true) },
                                        onStartExam = portal::startExamFromCatalog,
                                        onManageExam = { examId ->
                                            portal.applyNavigation("exams", scrollToTop = true)
                                            portal.loadExamInstructions(examId)
                                        },
                                        onReviewExam = portal::startExamReview,
                                        modifier = Modifier.fillMaxSize().padding(16.dp),
                                    )
                                }
                            }
                            is StudentPortalRoute.InAppWebPage -> InAppWebPageScreen(
                                state = route.state,
                                onBack = { portal.applyNavigation("dashboard", scrollToTop = true) },
                                modifier = Modifier.fillMaxSize(),
                            )
                            is StudentPortalRoute.Tab -> StudentAreaContent(
                                tab = route.tab,
                                ui = route.state,
                                trialExamCtaLabel = portal::trialExamCtaLabel,
                                repo = repo,
                                onNavigateTab = { tab ->
                                    portal.applyNavigation(tab, scrollToTop = true)
                                },
                                onStartTrialExam = { paperId ->
                                    beginTrialExam(paperId)
                                },
                                onUnlockPaid = onPaperPurchaseTap,
                                onBrowseSubjects = {
                                    portal.selectSubject(null)
                                    portal.applyNavigation("subjects", scrollToTop = true)
                                },
                                onGateConfirm = portal::confirmGate,
                                onGateCancel = {
                                    portal.applyNavigation("dashboard", scrollToTop = true)
                                },
                                onOpenExternalPath = { path, _ -> openLink(path) },
                                onLaunchOpenBar = portal::launchOpenBar,
                                onToggleStarred = portal::toggleStarred,
                                onOpenPdfExport = portal::openPdfExport,
                                onGoogleDrive = portal::googleDriveImport,
                                onLeaveLeaderboard = portal::leaveLeaderboard,
                                onRefreshLeaderboard = portal::refreshLeaderboard,
                                onOpenExamFromLeaderboard = portal::openExamFromLeaderboard,
                                onJoinLeaderboard = portal::joinLeaderboard,
                                onJoinLeaderboardByCode = portal::joinLeaderboardByCode,
                                onOpenBarDifficultyChange = portal::setOpenBarDifficulty,
                                onOpenBarQuestionCount = portal::setOpenBarQuestionCount,
                                onOpenBarTimerPreset = portal::setOpenBarTimerPreset,
                                onReviewQuizzesCheckedChange = portal::setReviewQuizzesChecked,
                                onToggleBookmarkUnbookmark = portal::toggleBookmarkUnbookmark,
                                onShowAllExternal = {},
                                onOpenNotificationPaper = {},
                                onDismissInfo = portal::clearInfo,
                                onDismissError = portal::clearError,
                                onOpenAlerts = { portal.toggleAlerts(true) },
                                onSelectSubject = portal::selectSubject,
                                onBeginExamSession = portal::beginExamSession,
                                onOpenExamFromCatalog = { examId ->
                                    portal.startExamReview(examId, CatalogReviewSection.ANSWERS)
                                },
                                onBackToExams = { portal.applyNavigation("exams", scrollToTop = true) },
                                onStartExam = { exam ->
                                    portal.beginExamSession(exam.id) { it.startExam(exam.id) }
                                },
                                onManageExam = { examId -> portal.loadExamInstructions(examId) },
                                onReviewExam = { exam -> portal.startExamReview(exam.id, CatalogReviewSection.ANSWERS) },
                                onAcceptInstructions = portal::acceptExamInstructions,
                                onStartTestAgain = portal::startTestAgain,
                                onSolveAnotherExam = portal::retakeFromResults,
                                onLoadAnswersReview = portal::loadAnswersReview,
                                onStartQuizForResults = portal::startQuizForResults,
                                onViewDiagnosisForResults = portal::viewDiagnosisForResults,
                                onDownloadCertificate = portal::downloadCertificate,
                                onMarkNotificationRead = portal::markNotificationRead,
                                onMarkAllNotificationsRead = portal::markAllNotificationsRead,
                                onDismissAllNotifications = portal::dismissAllNotifications,
                                modifier = Modifier.fillMaxSize(),
                            )
                        }
                    }
                }
            }
        }

        activePopup?.let { popup ->
            StudentInAppPopupDialog(
                payload = popup,
                onDismiss = { portal.dismissActivePopup(popup) },
                onOpenPath = openLink,
            )
        }
    }
}

@Composable
private fun PortalBottomNavigation(
    ui: com.talvano.app.network.model.StudentBootstrap,
    selectedTab: String,
    onSelectTab: (String) -> Unit,
    onLogout: () -> Unit,
) {
    // Items are rebuilt only when the bootstrap object changes.
    val items = remember(ui) { StudentPortalViewModel.bottomNavItems(ui) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceContainerHigh)
            .border(
                width = 1.dp,
                color = Color.White.copy(alpha = 0.08f),
                shape = RoundedCornerShape(0.dp),
            )
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .padding(bottom = 2.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        items.forEach { item ->
            val isPremium = item.path.contains("premium", ignoreCase = true)
            // An item counts as logout only when it has no tab and its path contains "logout",
            // ignoring case.
            val isLogout = item.tab == null && item.path.contains("logout", ignoreCase = true)
            val selected = item.tab == selectedTab
            // Order sets precedence: logout over premium over selected. A selected premium item
            // keeps the premium tint.
            val tint = when {
                isLogout -> Crimson
                isPremium -> AccentOrange
                selected -> PurpleLight
                else -> Color.White.copy(alpha = if (isPremium) 0.98f else 0.62f)
            }
            Column(
                modifier = Modifier
                    .width(64.dp)
                    .clickable {
                        // Items with no tab that are not logout do nothing when tapped.
                        if (isLogout) onLogout() else item.tab?.let(onSelectTab)
                    }
                    .padding(horizontal = 2.dp, vertical = 4.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .background(
                            color = when {
                                isLogout -> Crimson.copy(alpha = 0.18f)
                                isPremium -> Color.White.copy(alpha = 0.10f)
                                selected -> Color.White.copy(alpha = 0.14f)
                                else -> Color.Transparent
                            },
                            shape = RoundedCornerShape(10.dp),
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    PortalNavIcon(name = item.icon, tint = tint)
                }
                Text(
                    item.label,
                    style = MaterialTheme.typography.labelMedium,
                    color = tint,
                    textAlign = TextAlign.Center,
                    fontWeight = when {
                        // Selected beats premium, so a selected premium item is drawn bold.
                        selected -> FontWeight.Bold
                        isPremium -> FontWeight.SemiBold
                        else -> FontWeight.Medium
                    },
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * Pairs a catalog exam with its session state so both travel together.
 */
internal data class ResolvedExamSession(
    val exam: ExamCatalogItem,
    val state: ExamSessionState,
)
