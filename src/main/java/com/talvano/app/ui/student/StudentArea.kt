/*
 * Builds the signed-in student shell: a modal drawer, a rounded card that draws one screen chosen
 * by the selected tab string, and overlays for toasts, loading, popups and connectivity dialogs.
 * StudentArea gets a StudentPortalViewModel keyed by the auth token and drives it through
 * LaunchedEffects: bootstrap after login, resume a pending paper purchase, apply deep links, tick
 * the exam timer, expire messages, reload tabs and open checkout. Navigation goes through
 * portal.applyNavigation with route strings such as "list" or "take", or through openInAppWebPage
 * for the "web" tab. uiState.selectedTab then picks what StudentAreaCardContent shows. The caller
 * owns the pending paper purchase id, and this code changes it only through
 * onPendingPaperPurchaseChange.
 */
package com.talvano.app.ui.student

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Analytics
import androidx.compose.material.icons.filled.Article
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.HelpOutline
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Leaderboard
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material.icons.filled.Store
import androidx.compose.material.icons.filled.Subscriptions
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material.icons.rounded.Menu
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.talvano.app.AboutMahatetScreen
import com.talvano.app.StudentLeaderboardScreen
import com.talvano.app.StudentPapersScreen
import com.talvano.app.StudentPromotionsScreen
import com.talvano.app.StudentSubscriptionsScreen
import com.talvano.app.SyllabusPaperOneScreen
import com.talvano.app.SyllabusPaperTwoScreen
import com.talvano.app.data.AppLocalReset
import com.talvano.app.data.StudentExamRepository
import com.talvano.app.network.model.ExamSeriesRow
import com.talvano.app.network.model.ExamSummary
import com.talvano.app.network.model.InAppPopupPayload
import com.talvano.app.ui.common.BrandWordmark
import com.talvano.app.ui.common.ColorfulLoadingIndicator
import com.talvano.app.ui.common.ErrorToastPopup
import com.talvano.app.ui.common.InAppWebPageScreen
import com.talvano.app.ui.common.SuccessToastPopup
import com.talvano.app.ui.common.displayTitleCase
import com.talvano.app.ui.common.uiTitleWords
import com.talvano.app.ui.content.CracktetContentData
import com.talvano.app.ui.content.FaqScreen
import com.talvano.app.ui.content.TetUpdatesScreen
import com.talvano.app.ui.legal.CracktetLegalContent
import com.talvano.app.ui.legal.LegalNativeScreen
import com.talvano.app.ui.payment.ExamPaymentScreen
import com.talvano.app.ui.shell.PortalDeepLink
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
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Root composable for a logged-in student. authToken keys the view model and several effects, so a
 * new token gets fresh portal state. The caller holds pendingPaperPurchaseId and
 * pendingDeepLinkTab and learns of changes through onPendingPaperPurchaseChange and
 * onDeepLinkConsumed. isOnline drives the offline handling and both connectivity dialogs, and
 * onLogout is called after a multiple-login error, a local reset, account deletion or the drawer's
 * logout item.
 */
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
    // The view model factory needs an Application. The cast throws ClassCastException if the
    // application context is not one.
    val application = context.applicationContext as Application
    // Passing authToken as the key makes the owner's ViewModelStore keep one
    // StudentPortalViewModel per token. Logging in with a different token creates a new instance
    // instead of reusing the previous account's state, and recomposition with the same token
    // returns the same instance.
    val portal: StudentPortalViewModel = viewModel(
        key = authToken,
        factory = StudentPortalViewModelFactory(application, authToken),
    )
    // ui is the state snapshot read during this composition. The effects below capture it when
    // they launch, so after any delay they re-read portal.uiState to see the current values.
    val ui = portal.uiState
    val scope = rememberCoroutineScope()
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    // The repository is passed into the exam payment and series purchase screens, which call it
    // directly.
    val repo = portal.repository()

    // Handles links from the updates, offers and popup screens. See handleStudentLink for how a
    // link becomes a native tab or an in-app web page.
    val openLink: (String) -> Unit = { path ->
        handleStudentLink(portal, path)
    }

    // Recomputed only when studentName changes. A blank name becomes "Student" before
    // title-casing, so the drawer header never shows an empty name.
    val displayStudentName = remember(studentName) {
        displayTitleCase(studentName.ifBlank { "Student" })
    }
    // Prefers the profile name loaded into the UI state, then the login name, then "Student".
    // Example: profileName "" and studentName "" give the title-cased "Student", while profileName
    // "asha k" wins over any login name. Recomputed when either input changes.
    val resultStudentName = remember(ui.profileName, studentName) {
        displayTitleCase(
            ui.profileName.takeIf { it.isNotBlank() } ?: studentName.ifBlank { "Student" },
        )
    }

    // Every system back inside the shell is delegated to the view model, which decides the
    // previous tab.
    val navigateBack: () -> Unit = {
        handleStudentSystemBack(portal)
    }

    val handlePaperTrialStart: (Long) -> Unit = { paperId -> handleStudentPaperTrialStart(portal, paperId) }
    // fromPendingResume tells beginPaperPurchase whether the purchase resumes one saved before
    // login or was started here.
    val handlePaperPurchaseStart: (Long, Boolean) -> Unit = { paperId, fromPendingResume ->
        handleStudentPaperPurchaseStart(portal, onPendingPaperPurchaseChange, paperId, fromPendingResume)
    }
    // Taps on the papers screen always start a fresh purchase, never a resumed one.
    val onPaperPurchaseTap: (Long) -> Unit = { paperId -> handleStudentPaperPurchaseClick(handlePaperPurchaseStart, paperId) }

    // Derived from currentValue, so it changes only when the drawer settles open or closed, not
    // during the drag or animation.
    val drawerOpen = drawerState.currentValue == DrawerValue.Open
    // On the dashboard with the drawer closed, neither handler below is enabled, so back falls
    // through to any outer handler or the activity.
    val showBackButton = !drawerOpen && ui.selectedTab != "dashboard"

    // The two handlers never compete: showBackButton requires the drawer to be closed, so at most
    // one of them is enabled at a time.
    BackHandler(enabled = showBackButton, onBack = navigateBack)
    // drawerState.close() is a suspend animation, so it is launched on the composition's coroutine
    // scope.
    BackHandler(enabled = drawerOpen) {
        scope.launch { drawerState.close() }
    }

    // Handles the multiple-login error. It reruns when the error or the pending purchase id
    // changes. If a paper purchase is pending and attemptMultipleLoginRecovery returns true, the
    // session stays. Otherwise a long toast is shown and, after 900 ms, messages are cleared and
    // onLogout runs. The error-expiry effect below skips this message, so it stays set until this
    // effect clears it.
    LaunchedEffect(ui.errorMessage, pendingPaperPurchaseId) {
        val message = portal.uiState.errorMessage ?: return@LaunchedEffect
        // Only this exact text, ignoring case, leads to a logout. Any other error is left to the
        // other effects.
        if (!message.equals("Multipal Login Detected .", ignoreCase = true)) return@LaunchedEffect

        // Recovery is tried only with a pending purchase id. It gets the callback so it can change
        // or clear that id.
        if (pendingPaperPurchaseId != null &&
            portal.attemptMultipleLoginRecovery(pendingPaperPurchaseId, onPendingPaperPurchaseChange)
        ) {
            return@LaunchedEffect
        }

        Toast.makeText(context, "Multipal Login Detected .", Toast.LENGTH_LONG).show()
        delay(900)
        portal.clearMessages()
        onLogout()
    }

    // Keyed on the token only: a purchase started in this session sets the pending id too, and
    // must not be "resumed" a second time.
    LaunchedEffect(authToken) {
        // Receives the pending id as it was when this token's effect launched. The view model
        // decides whether to resume the purchase and reports changes through the callback.
        portal.maybeResumePendingPaperPurchase(pendingPaperPurchaseId, onPendingPaperPurchaseChange)
    }

    // Applies a deep link once a token exists. The tab goes either to native navigation or to an
    // in-app web page with a title. onDeepLinkConsumed lets the caller clear the request. That
    // changes the key to null, and the rerun returns at once, so one link is applied once.
    LaunchedEffect(authToken, pendingDeepLinkTab) {
        val tab = pendingDeepLinkTab ?: return@LaunchedEffect
        // A link that arrives before login waits here, and the effect reruns when authToken
        // becomes non-blank.
        if (authToken.isBlank()) return@LaunchedEffect
        PortalDeepLink.dispatchResolvedTab(
            tab = tab,
            onNativeTab = { target -> portal.applyNavigation(target) },
            onWebPage = { path, title -> portal.openInAppWebPage(path, title) },
        )
        onDeepLinkConsumed(tab)
    }

    // Runs on first composition and on every connectivity change. Going offline marks the session
    // and closes the drawer. Coming back online does work only if this view model saw an offline
    // period and a token exists: close the drawer, clear the flag, refresh, then show the
    // dashboard. If isOnline flips again during the suspending close or refresh, the effect is
    // cancelled and the remaining steps do not run.
    LaunchedEffect(isOnline) {
        if (!isOnline) {
            portal.markOfflineSession()
            drawerState.close()
            return@LaunchedEffect
        }
        // The first run while online finds no offline flag and returns, so normal startup does not
        // trigger the reconnect refresh.
        if (authToken.isBlank() || !portal.hadOfflineSession()) {
            return@LaunchedEffect
        }
        drawerState.close()
        portal.clearOfflineSessionFlag()
        portal.refreshAfterReconnect()
        portal.applyNavigation("dashboard")
    }

    // Clears an info message after 5 seconds, but only if the same message is still shown. A new
    // message changes the key and cancels the old wait. Example: "Saved" at 0 s, then "Updated" at
    // 3 s: the first wait is cancelled and "Updated" is cleared at about 8 s.
    LaunchedEffect(ui.infoMessage) {
        val message = ui.infoMessage ?: return@LaunchedEffect
        delay(5_000)
        if (portal.uiState.infoMessage == message) {
            portal.clearInfo()
        }
    }

    // Same 5-second expiry for errors, except the multiple-login message and errors that get the
    // connectivity dialog. Those stay until their own handlers clear them.
    LaunchedEffect(ui.errorMessage) {
        val message = ui.errorMessage ?: return@LaunchedEffect
        if (message.equals("Multipal Login Detected .", ignoreCase = true)) return@LaunchedEffect
        if (StudentExamRepository.shouldOfferConnectivityDialog(message)) return@LaunchedEffect
        delay(5_000)
        if (portal.uiState.errorMessage == message) {
            portal.clearError()
        }
    }

    // Runs once per non-blank token. A blank token skips it until a real token arrives.
    LaunchedEffect(authToken) {
        if (authToken.isNotBlank()) {
            portal.bootstrapAfterLogin()
        }
    }

    // Runs the exam countdown while the "take" tab shows a loaded exam. The key includes the exam
    // id, so a different exam restarts the loop. Each pass waits one second and then ticks, so the
    // first tick comes one second after start. The loop ends when the tab changes, the detail
    // becomes null, or examTimer.seconds is no longer above zero. A key change also cancels it.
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

    // Same three routes that StudentAreaCardContent treats as full-screen exam tabs.
    val secureExamTab =
        ui.selectedTab == "take" || ui.selectedTab == "exam_review" || ui.selectedTab == "instructions"

    // On exam tabs the window gets FLAG_SECURE, which blocks screenshots and display on non-secure
    // screens, and the screen is kept on and turned on. When the key changes, the previous
    // onDispose runs before the new effect, so leaving an exam clears the flags twice with no
    // harm. If the context is not an Activity, window is null and nothing changes.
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
        // Also runs when StudentArea leaves composition, so the secure and keep-on flags do not
        // outlive the exam screens.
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
    // Saves an in-progress exam draft when the app goes to the background.
    DisposableEffect(lifecycleOwner, portal) {
        // Keyed on the lifecycle owner and portal, so the observer is removed and added again if
        // either changes.
        persistExamDraftOnStopEffect(lifecycleOwner, portal)
    }

    // Remembered per token, so each login starts with true. The effect below uses it to ignore its
    // first run, because the tab selected at login needs no separate reload. Only later tab
    // changes call reloadVisibleTab.
    val skipInitialTabReload = remember(authToken) { mutableStateOf(true) }
    LaunchedEffect(authToken, ui.selectedTab) {
        // A blank token returns before using the flag, so the skip is kept for the first run with
        // a real token.
        if (authToken.isBlank()) return@LaunchedEffect
        if (skipInitialTabReload.value) {
            skipInitialTabReload.value = false
            return@LaunchedEffect
        }
        // Reads the current tab from uiState rather than the captured ui, in case navigation
        // happened after this effect launched.
        portal.reloadVisibleTab(portal.uiState.selectedTab)
    }

    // Read on each composition. When it returns a popup, the dialog is drawn above everything
    // else.
    val activePopup = portal.activeInAppPopup()
    // Opens checkout whenever the view model sets pendingPaperCheckout. openPendingPaperCheckout
    // needs a ComponentActivity. When the context is not one, for example a ContextWrapper, the
    // checkout fails with a message and the pending id is handled through the same callback.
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

    // The drawer and card fill this box. The popup is drawn last so it appears above both.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        ModalNavigationDrawer(
            drawerState = drawerState,
            drawerContent = {
                StudentAreaDrawerSheet(
                    portal,
                    drawerState,
                    scope,
                    context,
                    displayStudentName,
                    onPendingPaperPurchaseChange,
                    ui,
                    onLogout,
                )
            },
        ) {
            // systemBarsPadding keeps the card clear of the status and navigation bars, and an 8
            // dp margin separates it from the screen edge.
            Box(modifier = Modifier.fillMaxSize().systemBarsPadding().padding(8.dp)) {
                portalCard(
                    ui,
                    isOnline,
                    portal,
                    scope,
                    drawerState,
                    repo,
                    openLink,
                    context,
                    onPendingPaperPurchaseChange,
                    onLogout,
                    resultStudentName,
                    studentName,
                    handlePaperTrialStart,
                    onPaperPurchaseTap,
                )
            }
        }

        // The dismiss handler passes the popup's id to the view model. Links inside the popup use
        // the same openLink path as the tabs.
        activePopup?.let { popup ->
            StudentInAppPopupDialog(
                popup = popup,
                onDismiss = { dismissInAppPopup(portal, popup) },
                onOpenUrl = openLink,
            )
        }
    }
}

/**
 * Resolves a raw link against the site base URL, so relative paths become absolute. If the URI
 * matches a known portal tab, it is sent to native navigation or to an in-app web page with a
 * normalized path and title. Anything else opens as-is in the in-app browser. Unknown links
 * therefore never leave the app from here.
 */
internal fun handleStudentLink(portal: StudentPortalViewModel, raw: String) {
    val absolute = PortalDeepLink.absoluteUrl(raw, "https://www.studyhub.example/")
    val inAppTab = PortalDeepLink.resolveKnownPortalTabFromUri(Uri.parse(absolute))
    if (inAppTab != null) {
        PortalDeepLink.dispatchResolvedTab(
            tab = inAppTab,
            onNativeTab = { portal.applyNavigation(it) },
            onWebPage = { normalized, title ->
                portal.openInAppWebPage(normalized, title)
            },
        )
        return
    }
    portal.openInAppWebPage(absolute)
}

/**
 * Thin wrapper that starts a paper trial for the given id through the view model.
 */
internal fun handleStudentPaperTrialStart(
    portal: StudentPortalViewModel,
    paperId: Long,
) = portal.startPaperTrial(paperId)

/**
 * Looks up a display name for the paper and then starts the purchase. The name is the paper's own
 * title-cased name from subscriptionPapers. If the id is not in that list or the name is blank, it
 * falls back to "Selected paper" through uiTitleWords. Example: id 42 absent from the list gives
 * the fallback.
 */
internal fun handleStudentPaperPurchaseStart(
    portal: StudentPortalViewModel,
    onPendingPaperPurchaseChange: (Long?) -> Unit,
    paperId: Long,
    fromPendingResume: Boolean,
) {
    val name = portal.uiState.subscriptionPapers.firstOrNull { it.id == paperId }
        ?.name
        ?.takeIf { it.isNotBlank() }
        ?.let { displayTitleCase(it) }
        ?: uiTitleWords("Selected paper")
    // The callback is passed along so beginPaperPurchase can record or clear the caller-held
    // pending id.
    portal.beginPaperPurchase(
        paperId,
        fromPendingResume,
        name,
        onPendingPaperPurchaseChange,
    )
}

// A purchase started directly by the user is never a resumed pending purchase.
internal fun handleStudentPaperPurchaseClick(
    handlePaperPurchaseStart: (Long, Boolean) -> Unit,
    paperId: Long,
) {
    handlePaperPurchaseStart(paperId, false)
}

/**
 * Same handler as the BackHandler in StudentArea, shared by any code that needs shell back
 * behaviour outside composition.
 */
internal fun handleStudentSystemBack(portal: StudentPortalViewModel) = portal.handleSystemBackWithinShell()

/**
 * drawerState.open() suspends for its animation, so it runs in a launched coroutine and the caller
 * returns at once.
 */
internal fun openStudentDrawer(scope: kotlinx.coroutines.CoroutineScope, drawerState: DrawerState) {
    scope.launch { drawerState.open() }
}

// Saves an in-progress exam draft when the app goes to the background.
internal fun DisposableEffectScope.persistExamDraftOnStopEffect(
    lifecycleOwner: LifecycleOwner,
    portal: StudentPortalViewModel,
): DisposableEffectResult {
    // Reacts only to ON_STOP. The view model decides whether an exam is active and what draft to
    // save.
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_STOP) {
            portal.persistExamDraftIfActive()
        }
    }
    // Adding the observer to an owner already past some states also delivers the catch-up events.
    // ON_STOP is not among them while the owner is started.
    lifecycleOwner.lifecycle.addObserver(observer)
    // Removing the observer on dispose stops drafts being saved for a composable that has left the
    // screen.
    return onDispose {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}

/**
 * Wraps the drawer content in a sheet with only its trailing corners rounded, on the theme surface
 * colour. All state and callbacks go through to StudentDrawerSheetContent unchanged.
 */
@Composable
internal fun StudentAreaDrawerSheet(
    portal: StudentPortalViewModel,
    drawerState: DrawerState,
    scope: kotlinx.coroutines.CoroutineScope,
    context: Context,
    displayStudentName: String,
    onPendingPaperPurchaseChange: (Long?) -> Unit,
    uiState: StudentPortalUiState,
    onLogout: () -> Unit,
) {
    androidx.compose.material3.ModalDrawerSheet(
        drawerShape = RoundedCornerShape(topEnd = 26.dp, bottomEnd = 26.dp),
        drawerContainerColor = MaterialTheme.colorScheme.surface,
    ) {
        StudentDrawerSheetContent(
            displayStudentName = displayStudentName,
            portal = portal,
            scope = scope,
            drawerState = drawerState,
            state = uiState,
            context = context,
            onPendingPaperPurchaseChange = onPendingPaperPurchaseChange,
            onLogout = onLogout,
        )
    }
}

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
    onPendingPaperPurchaseChange: (Long?) -> Unit,
    onLogout: () -> Unit,
    resultStudentName: String,
    studentName: String,
    handlePaperTrialStart: (Long) -> Unit,
    onPaperPurchaseTap: (Long) -> Unit,
) {
    // Remembered on portal, scope and drawerState, so the action lambdas keep the same identity
    // across recompositions. Screens that take them as parameters do not see new lambdas each
    // time.
    val actions = remember(portal, scope, drawerState) { StudentAreaActions(scope, portal, drawerState) }
    // Every header, dashboard and tab callback that only changes route goes through this one call.
    val openTab: (String) -> Unit = { tab -> portal.applyNavigation(tab) }
    Box(Modifier.fillMaxSize()) {
        // Exam screens and the in-app browser take the whole card without the header bar.
        val examFullScreen =
            s.selectedTab == "take" || s.selectedTab == "exam_review" || s.selectedTab == "instructions"
        // The web tab hides the gradient header, but whether it shows the bottom bar is decided by
        // shouldShowStudentPortalBottomBar for its destination.
        val webFullScreen = s.selectedTab == "web"
        val showGradientHeader = !examFullScreen && !webFullScreen
        // Exam tabs never show the bar. For every other tab the route is mapped to a destination
        // and the shared rule decides.
        val showBottomBar = !examFullScreen &&
            shouldShowStudentPortalBottomBar(StudentPortalDestination.fromRoute(s.selectedTab))
        Column(Modifier.fillMaxSize()) {
            // Header row: a menu button opening the drawer, the centred wordmark, and a profile
            // shortcut.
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
                        // weight(1f) takes the width left between the two icon buttons, which
                        // keeps the wordmark centred between them.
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
                            onClick = { openTab("profile") },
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
            // weight(1f) gives this column the height left between the header and the bottom bar.
            // Horizontal padding is applied only with the header, so full-screen exam and web
            // content reaches the card's edges.
            Column(
                Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = if (showGradientHeader) 16.dp else 0.dp)
            ) {
                if (showGradientHeader) {
                    Spacer(Modifier.height(12.dp))
                }
                Box(
                    Modifier
                        .fillMaxSize()
                ) {
                    // Branches are tested in order on selectedTab. Any route not listed, including
                    // "take", reaches the final else and shows the exam-taking screen.
                    when {
                        s.selectedTab == "tet_updates" ->
                            TetUpdatesScreen(
                                modifier = Modifier.fillMaxSize(),
                                updates = s.tetUpdates.ifEmpty { CracktetContentData.tetUpdates },
                                openLink = openLink
                            )
                        // The dashboard gets the loaded exams, papers and series plus the exam
                        // date and refresh flag. Its shortcuts each open one route. Refresh runs
                        // refreshDashboard on the card's scope. The greeting prefers the profile
                        // name over the login name.
                        s.selectedTab == "dashboard" ->
                            StudentDashboardScreen(
                                s.exams,
                                s.subscriptionPapers,
                                s.examSeriesList,
                                s.mahatetExamDateIso,
                                s.dashboardRefreshing,
                                { scope.launch { refreshDashboard(portal) } },
                                { openTab("list") },
                                { openTab("exam_series") },
                                { openTab("complete_paper") },
                                { openTab("my_exams") },
                                { openTab("subscriptions") },
                                { openTab("leaderboard") },
                                { openTab("analytics") },
                                { openTab("offers") },
                                s.profileName.ifBlank { studentName },
                            )
                        // Changing the period and refreshing both launch suspend calls on the
                        // scope, so the screen gets plain callbacks.
                        s.selectedTab == "leaderboard" ->
                            StudentLeaderboardScreen(
                                s.leaderboardPayload,
                                s.leaderboardLoading,
                                s.leaderboardPeriod,
                                { period -> scope.launch { portal.refreshLeaderboardForPeriod(period) } },
                                { scope.launch { portal.refreshLeaderboard() } },
                            )
                        // The report can open the result and list tabs, and period changes reload
                        // the report for the chosen period.
                        s.selectedTab == "analytics" ->
                            StudentPerformanceReportScreen(
                                s.performanceReport,
                                s.performanceReportLoading,
                                { scope.launch { portal.refreshPerformanceReport() } },
                                { openTab("result") },
                                { openTab("list") },
                                s.performanceReportPeriod,
                                { period -> scope.launch { portal.refreshPerformanceReportForPeriod(period) } },
                            )
                        // The promotions screen can open any route string it gets, through the
                        // same navigation call as the tabs.
                        s.selectedTab == "offers" ->
                            StudentPromotionsScreen(
                                s.promotionsPayload,
                                s.promotionsLoading,
                                { route -> openTab(route) },
                                { scope.launch { portal.refreshPromotions() } },
                                openLink,
                            )
                        // Shows the last submitted result and the result history. Attempt reports
                        // come from the performance report, or an empty list when none is loaded.
                        // History taps do nothing here.
                        s.selectedTab == "result" -> {
                            val reviewDetail = s.examReviewDetail
                            // Reviewing answers is offered only when the key has at least one correct option.
                            val onReviewAnswers: (() -> Unit)? =
                                if (reviewDetail != null &&
                                    reviewDetail.questions.any { !it.correct_option.isNullOrBlank() }
                                ) {
                                    { navigateToExamReview(portal) }
                                } else {
                                    null
                                }
                            StudentResultScreen(
                                studentName = resultStudentName,
                                examName = s.submittedExamName,
                                report = s.submittedResult,
                                history = s.resultHistory,
                                historyLoading = s.resultHistoryLoading,
                                onHistoryTap = {},
                                onReviewAnswers = onReviewAnswers,
                                reports = s.performanceReport?.examAttemptsOrEmpty() ?: emptyList(),
                            )
                        }
                        // Needs an exam id. The matching summary can be null when the exam is not
                        // in the loaded catalogue. Both exit callbacks return to the list.
                        s.selectedTab == "payment" -> {
                            val payExamId = s.paymentExamId
                            if (payExamId != null) {
                                val paySubject = s.exams.find { it.id == payExamId }
                                ExamPaymentScreen(
                                    payExamId,
                                    paySubject,
                                    repo,
                                    ::formatRupees,
                                    ::formatIsoDate,
                                    ::paymentStatusLabel,
                                    { portal.navigateToList() },
                                    { portal.navigateToList() },
                                )
                            } else {
                                // With no id the tab redirects to the list once. The redirect runs
                                // in an effect rather than during composition, and an empty box is
                                // drawn in the meantime.
                                LaunchedEffect(Unit) { navigateToList(portal) }
                                Box(Modifier.fillMaxSize())
                            }
                        }
                        // Same list screen as the store, limited to series with hasSeriesAccess
                        // and with the third flag set to false. The trailing strings are the
                        // header, title, subtitle and empty-state texts for this view.
                        s.selectedTab == "my_exams" ->
                            StudentExamSeriesListScreen(
                                s.examSeriesList.filter { it.hasSeriesAccess },
                                s.examSeriesLoading,
                                false,
                                ::formatRupees,
                                ::formatIsoDate,
                                { scope.launch { portal.reloadVisibleTab("my_exams") } },
                                actions.beginExamFromList,
                                actions.openExamSeriesPurchase,
                                { openTab("complete_paper") },
                                actions.startExamSeriesTrial,
                                actions.requestDummyExamSeriesPurchase,
                                "Library",
                                "My series",
                                "Series you already own or have on trial \u2014 same as My exams on the website.",
                                "No series yet",
                                "Unlock a domain series from the exam store. Owned series appear here.",
                            )
                        // accountActionBusy is remembered inside this branch only, so it resets
                        // when the user leaves the profile tab. Field edits update a draft in the
                        // view model. Save and password change launch on the scope.
                        s.selectedTab == "profile" -> {
                            var accountActionBusy by remember { mutableStateOf(false) }
                            StudentProfileScreen(
                                s.profileName,
                                s.profileDob,
                                s.profileAddress,
                                s.profileMobile,
                                s.profileEmail,
                                { portal.updateProfileDraft(name = it) },
                                { portal.updateProfileDraft(dob = it) },
                                { portal.updateProfileDraft(address = it) },
                                { portal.updateProfileDraft(mobile = it) },
                                { portal.updateProfileDraft(email = it) },
                                { scope.launch { saveProfileDraft(portal) } },
                                { current, newPassword, confirm ->
                                    changePassword(scope, portal, current, newPassword, confirm)
                                },
                                s.isLoading,
                                {
                                    // The flag is set before launching, so it is already on when
                                    // the coroutine starts the reset. The pending purchase id is
                                    // cleared, local app data is reset, and then onLogout runs.
                                    accountActionBusy = true
                                    scope.launch {
                                        onPendingPaperPurchaseChange(null)
                                        AppLocalReset.reset(context)
                                        accountActionBusy = false
                                        onLogout()
                                    }
                                },
                                accountActionBusy,
                                { password ->
                                    accountActionBusy = true
                                    scope.launch {
                                        // Returns a Boolean. Only on true are the pending id
                                        // cleared, local data reset and the user logged out.
                                        // Otherwise the busy flag is just cleared and the user
                                        // stays on the profile tab.
                                        val deleted = portal.deleteMyAccount(password)
                                        accountActionBusy = false
                                        if (deleted) {
                                            onPendingPaperPurchaseChange(null)
                                            AppLocalReset.reset(context)
                                            onLogout()
                                        }
                                    }
                                },
                            )
                        }
                        // FAQ links open inside the app browser rather than as native tabs.
                        s.selectedTab == "faq" ->
                            FaqScreen(Modifier.fillMaxSize(), onOpenPath = { portal.openInAppWebPage(it) })
                        s.selectedTab == "web" -> {
                            // The URL is trimmed and a null becomes empty. A blank URL closes the
                            // web page from an effect instead of showing an empty browser.
                            val u = s.inAppBrowserUrl?.trim().orEmpty()
                            if (u.isNotEmpty())
                                InAppWebPageScreen(
                                    u,
                                    s.inAppBrowserTitle,
                                    { closeInAppWebPage(portal) },
                                    { link -> openLinkInBrowser(context, link) },
                                    Modifier.fillMaxSize(),
                                )
                            else
                                LaunchedEffect(Unit) { portal.closeWebPage() }
                        }
                        s.selectedTab == "list" -> {
                            // This effect runs each time the branch enters composition, in
                            // addition to the tab-change reload in StudentArea. The screen shows
                            // cached exams and draft markers until the reload finishes.
                            LaunchedEffect(Unit) { portal.reloadVisibleTab("list") }
                            // beginExam resumes and startFreshExam passes true as beginExam's
                            // second argument. Unpaid exams go to the payment tab, and the plans
                            // shortcut opens paper plans.
                            StudentExamListScreen(
                                s.exams,
                                s.draftExamIds,
                                actions.beginExam,
                                actions.startFreshExam,
                                actions.openExamPayment,
                                { openTab("plans") },
                            )
                        }
                        // The papers screen gets trial and purchase handlers from StudentArea, so
                        // purchases go through the name lookup and pending-id flow in
                        // handleStudentPaperPurchaseStart.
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
                                    { scope.launch { portal.reloadVisibleTab("plans") } },
                                    { navigateToList(portal) },
                                    actions.requestDummyPaperPurchase,
                                )
                            }
                        // Back from the review returns to the result tab, not through the shell's
                        // system back.
                        s.selectedTab == "exam_review" ->
                            StudentExamAnswerReviewScreen(
                                examDetail = s.examReviewDetail,
                                displayCache = s.examDisplayCache,
                                answers = s.examReviewAnswers,
                                onBack = { navigateToResult(portal) },
                            )
                        // is_complete_paper on the found row chooses which purchase flag applies,
                        // the back destination and the screen's last argument. With no id, row is
                        // null, it counts as an exam series, and buySeries does nothing.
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
                                actions.backToSeries(row),
                                if (row?.is_complete_paper == true) s.dummyPurchaseEnabledCompletePaper
                                else s.dummyPurchaseEnabledExamSeries,
                                actions.buySeries(seriesId),
                                actions.beginExamFromList,
                                row?.is_complete_paper == true,
                            )
                        }
                        // The full store list, with purchase enabled by the exam-series flag. Its
                        // cross-link opens the complete paper tab.
                        s.selectedTab == "exam_series" ->
                            StudentExamSeriesListScreen(
                                s.examSeriesList,
                                s.examSeriesLoading,
                                s.dummyPurchaseEnabledExamSeries,
                                ::formatRupees,
                                ::formatIsoDate,
                                { scope.launch { portal.reloadVisibleTab("exam_series") } },
                                actions.beginExamFromList,
                                actions.openExamSeriesPurchase,
                                { openTab("complete_paper") },
                                actions.startExamSeriesTrial,
                                actions.requestDummyExamSeriesPurchase,
                            )
                        // The same list screen reused for complete papers, with its own flag,
                        // loading state and texts. The cross-link points back to the exam series
                        // tab.
                        s.selectedTab == "complete_paper" ->
                            StudentExamSeriesListScreen(
                                s.completePaperList,
                                s.completePaperLoading,
                                s.dummyPurchaseEnabledCompletePaper,
                                ::formatRupees,
                                ::formatIsoDate,
                                { scope.launch { portal.reloadVisibleTab("complete_paper") } },
                                actions.beginExamFromList,
                                actions.openExamSeriesPurchase,
                                { openTab("exam_series") },
                                actions.startExamSeriesTrial,
                                actions.requestDummyExamSeriesPurchase,
                                "Full mocks",
                                "Complete Paper",
                                "Full-length papers, separate from the exam-series store \u2014 same as the website.",
                                "No Complete Paper yet",
                                "When Complete Paper products are published, they appear here.",
                                "Exam series",
                            )
                        s.selectedTab == "syllabus_paper_1" -> SyllabusPaperOneScreen()
                        s.selectedTab == "syllabus_paper_2" -> SyllabusPaperTwoScreen()
                        // The about screen links to both syllabus tabs, updates, FAQ, the exam
                        // list and the series store.
                        s.selectedTab == "about_mahatet" ->
                            AboutMahatetScreen(
                                { navigateToSyllabusPaper1(portal) },
                                { navigateToSyllabusPaper2(portal) },
                                { openTab("tet_updates") },
                                { openTab("faq") },
                                { openTab("list") },
                                { openTab("exam_series") },
                            )
                        // The legal screens go back through the shell's system back handler, so
                        // they return wherever the view model's back stack leads.
                        s.selectedTab == "legal_privacy" -> {
                            LegalNativeScreen(
                                uiTitleWords("Privacy policy"),
                                CracktetLegalContent.privacyHeadline,
                                CracktetLegalContent.privacySubtitle,
                                CracktetLegalContent.privacySections,
                                { handleSystemBackWithinShell(portal) },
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
                                { handleSystemBackWithinShell(portal) },
                                Modifier.fillMaxSize(),
                                false,
                            )
                        }
                        // Subscriptions link to plans and the exam list, and refresh reloads this
                        // tab.
                        s.selectedTab == "subscriptions" ->
                            StudentSubscriptionsScreen(
                                s.subscriptionPapers,
                                { openTab("plans") },
                                { scope.launch { portal.reloadVisibleTab("subscriptions") } },
                                { openTab("list") },
                            )
                        // Payment history, with shortcuts to plans and the list, and a refresh
                        // that reloads payments.
                        s.selectedTab == "payments" ->
                            StudentMyPaymentsScreen(
                                s.paymentHistory,
                                s.paymentsLoading,
                                { openTab("plans") },
                                { openTab("list") },
                                { scope.launch { portal.refreshPayments() } },
                            )
                        s.selectedTab == "instructions" -> {
                            // Finds a summary for the selected exam. Order: the catalogue, then
                            // each series' exams and subscription-unlocked exams, then complete
                            // papers. If none matches, a summary named "Exam" is built from the
                            // bare id. Example: id 7 found only among a series' unlocked exams
                            // gives ExamSummary(7, its name). A null id gives a null summary.
                            val selectedExamId = s.selectedExamId
                            // Exams outside the catalogue are looked up in the series and complete papers.
                            val examSummary =
                                s.exams.firstOrNull { it.id == selectedExamId }
                                    ?: s.examSeriesList.asSequence()
                                        .flatMap { row -> seriesExamSequence(row) }
                                        .firstOrNull { it.id == selectedExamId }
                                        ?.let { ExamSummary(it.id, it.name) }
                                    ?: s.completePaperList.asSequence()
                                        .flatMap { row -> completePaperExamSequence(row) }
                                        .firstOrNull { it.id == selectedExamId }
                                        ?.let { ExamSummary(it.id, it.name) }
                                    ?: selectedExamId?.let { ExamSummary(it, "Exam") }
                            // Confirming hands control to confirmExamInstructions. Back uses the
                            // shell back handler.
                            StudentExamInstructionsScreen(
                                examSummary,
                                s.profileName.ifBlank { studentName },
                                { handleSystemBackWithinShell(portal) },
                                { confirmExamInstructions(portal) },
                            )
                        }
                        else ->
                            StudentExamTakeScreen(
                                s.examDetail,
                                s.examDisplayCache,
                                portal.examTake,
                                { index -> setQuestion(portal, index) },
                                { questionId, option -> answerQuestion(portal, questionId, option) },
                                portal.examTimer,
                                { scope.launch { submitExam(portal) } },
                                s.examSubmitInProgress,
                                isOnline,
                                { handleSystemBackFromExam(portal) },
                            )
                    }
                }
            }
            // The bar's first callback goes to the dashboard. The others open My exams, results
            // and the exam series store. Labels go through uiTitleWords.
            if (showBottomBar) {
                StudentPortalBottomBar(
                    StudentPortalDestination.fromRoute(s.selectedTab),
                    { navigateForTab(portal, s) },
                    { openTab("my_exams") },
                    { openTab("result") },
                    { openTab("exam_series") },
                    ::uiTitleWords,
                )
            }
        }
        // Toasts sit above the bottom bar when it shows. When both toasts show, the error is
        // raised another 72 dp. Example: with the bar, the info toast is at 88 dp and the error at
        // 160 dp. Without the bar they are at 24 dp and 96 dp.
        val bottomBarPadding = if (showBottomBar) 88.dp else 24.dp
        val infoMessage = s.infoMessage
        // Connectivity errors are shown in the dialog below instead of a toast.
        val errorMessage = s.errorMessage?.takeUnless { StudentExamRepository.shouldOfferConnectivityDialog(it) }
        // zIndex 9 keeps the error toast above the info toast (8) where they overlap.
        if (errorMessage != null) {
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
        // Dims the card with a centred indicator while loading, except on the take tab with an
        // exam loaded. That way the running exam stays visible and usable during background loads.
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
        // Shown only while online, for errors that the repository says need the connectivity
        // dialog. Offline has its own dialog. Retry clears the error and then launches
        // refreshAfterReconnect. Dismissing only clears the error.
        if (isOnline && StudentExamRepository.shouldOfferConnectivityDialog(s.errorMessage)) {
            AlertDialog(
                onDismissRequest = { clearPortalError(portal) },
                confirmButton = {
                    TextButton(
                        onClick = {
                            clearPortalError(portal)
                            scope.launch { portal.refreshAfterReconnect() }
                        },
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
        // While offline the "Check connectivity" dialog shows once; OK hides it until the next
        // time the device goes offline.
        var offlineDialogDismissed by remember(isOnline) { mutableStateOf(false) }
        // The dismissed flag is remembered with isOnline as key, so every connectivity change
        // starts it at false again.
        if (!isOnline && !offlineDialogDismissed) {
            AlertDialog(
                onDismissRequest = { offlineDialogDismissed = true },
                confirmButton = {
                    TextButton(
                        onClick = { offlineDialogDismissed = true },
                        content = StudentAreaLambdas.offlineDialogOkLabel,
                    )
                },
                icon = StudentAreaLambdas.offlineDialogIcon,
                title = StudentAreaLambdas.offlineDialogTitle,
                text = StudentAreaLambdas.offlineDialogText,
            )
        }
    }
}

// Callbacks the student screen hands to its drawer, tabs and exam controls.
// Each one moves the portal to another tab, starts or buys an exam, or
// launches a coroutine on the screen's scope.
internal class StudentAreaActions(
    private val scope: CoroutineScope,
    private val portal: StudentPortalViewModel,
    private val drawerState: DrawerState,
) {
    /**
     * Launched because closing the drawer is a suspend animation.
     */
    val closeDrawer: () -> Unit = {
        scope.launch { drawerState.close() }
    }

    /**
     * Runs refreshDashboard on the screen's scope so callers get a plain callback.
     */
    val reload: () -> Unit = {
        scope.launch { refreshDashboard(portal) }
    }

    /**
     * These tab openers change only the selected route and leave the drawer alone. They all use
     * the single-argument applyNavigation.
     */
    val openProfile: () -> Unit = { portal.applyNavigation("profile") }
    val openList: () -> Unit = { portal.applyNavigation("list") }
    val openExamSeries: () -> Unit = { portal.applyNavigation("exam_series") }
    val openCompletePaper: () -> Unit = { portal.applyNavigation("complete_paper") }
    val openMyExams: () -> Unit = { portal.applyNavigation("my_exams") }
    val openResult: () -> Unit = { portal.applyNavigation("result") }
    val openAnalytics: () -> Unit = { portal.applyNavigation("analytics") }
    val openLeaderboard: () -> Unit = { portal.applyNavigation("leaderboard") }
    val openDashboard: () -> Unit = { portal.applyNavigation("dashboard") }
    val openPlans: () -> Unit = { portal.applyNavigation("plans") }

    /**
     * beginExam resumes or starts with the view model's default mode. startFreshExam passes true
     * as the second argument, which the list screen uses for its fresh-start action.
     */
    val beginExam: (Long) -> Unit = { portal.beginExam(it) }
    val startFreshExam: (Long) -> Unit = { portal.beginExam(it, true) }
    val openExamPayment: (Long) -> Unit = { id -> portal.openExamPayment(id) }

    /**
     * The series callbacks forward the id unchanged. The view model handles purchase screens,
     * trials and purchase requests.
     */
    val openExamSeriesPurchase: (Long) -> Unit = { portal.openExamSeriesPurchase(it) }
    val startExamSeriesTrial: (Long) -> Unit = { portal.startExamSeriesTrial(it) }
    val requestDummyExamSeriesPurchase: (Long) -> Unit = { portal.requestDummyExamSeriesPurchase(it) }
    val requestDummyPaperPurchase: (Long) -> Unit = { portal.requestDummyPaperPurchase(it) }

    // Switches to the exam list first, then starts the exam there.
    val beginExamFromList: (Long) -> Unit = { examId ->
        portal.applyNavigation("list", true)
        portal.beginExam(examId)
    }

    // Goes back to the series' own tab: complete papers have a separate one.
    fun backToSeries(seriesRow: ExamSeriesRow?): () -> Unit = {
        portal.applyNavigation(
            if (seriesRow?.is_complete_paper == true) "complete_paper" else "exam_series"
        )
    }

    /**
     * A null id returns a lambda that does nothing. Otherwise the lambda requests the exam-series
     * purchase for that id, which is the call used by the series purchase screen's buy action.
     */
    fun buySeries(sid: Long?): () -> Unit = {
        if (sid != null) {
            portal.requestDummyExamSeriesPurchase(sid)
        }
    }

    /**
     * Same dispatch as the deep-link effect in StudentArea, but without the token check or
     * consumption callback.
     */
    val openDeepLinkTab: (String) -> Unit = { tab ->
        PortalDeepLink.dispatchResolvedTab(
            tab,
            { portal.applyNavigation(it) },
            { path, title -> portal.openInAppWebPage(path, title) },
        )
    }

    /**
     * Each period change launches its own reload. Rapid changes can start several overlapping
     * reloads.
     */
    val changeAnalyticsPeriod: (String) -> Unit = { period ->
        scope.launch { portal.refreshPerformanceReportForPeriod(period) }
    }

    val changeLeaderboardPeriod: (String) -> Unit = { period ->
        scope.launch { portal.refreshLeaderboardForPeriod(period) }
    }
}

/**
 * Lays out the drawer as a fixed header, a scrolling column of sectioned items in weight(1f), and
 * a logout area pinned below that never scrolls. Each item's selection comes from selectedTab, and
 * each click navigates and then closes the drawer.
 */
@Composable
fun ColumnScope.StudentDrawerSheetContent(
    displayStudentName: String,
    portal: StudentPortalViewModel,
    scope: CoroutineScope,
    drawerState: DrawerState,
    state: StudentPortalUiState,
    context: Context,
    onPendingPaperPurchaseChange: (Long?) -> Unit,
    onLogout: () -> Unit,
) {
    // Remembered so the scroll position survives recomposition while the drawer stays in
    // composition.
    val drawerScroll = rememberScrollState()
    Column(modifier = Modifier.fillMaxSize()) {
        MahatetDrawerHeader(displayStudentName = displayStudentName)
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(drawerScroll)
                .padding(start = 6.dp, end = 6.dp, bottom = 4.dp),
        ) {
            // Each click handler is remembered with the same keys, so the items get stable lambdas
            // while portal, scope and drawer state stay the same.
            val onPractice = remember(portal, scope, drawerState) { { navigateToList(portal, scope, drawerState) } }
            // The prominent mock button leads to the exam list, like the Exams item.
            Surface(
                onClick = onPractice,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 8.dp),
                shape = RoundedCornerShape(16.dp),
                color = Color(0xFF0EA5E9),
                content = StudentAreaLambdas.takeMockButtonContent,
            )
            DrawerSectionLabel(
                title = "Practice",
                subtitle = "Mocks, series, complete paper, and access plans — same as studyportal.example.",
            )
            val onDashboard = remember(portal, scope, drawerState) { { navigateToDashboard(portal, scope, drawerState) } }
            MahatetDrawerNavItem(
                label = uiTitleWords("Dashboard"),
                selected = state.selectedTab == "dashboard",
                icon = Icons.Filled.Dashboard,
                onClick = onDashboard,
            )
            val onExams = remember(portal, scope, drawerState) { { navigateToExams(portal, scope, drawerState) } }
            // Also highlighted on the payment tab, which the exam list opens for unpaid exams.
            MahatetDrawerNavItem(
                label = uiTitleWords("Exams"),
                selected = state.selectedTab == "list" || state.selectedTab == "payment",
                icon = Icons.Filled.List,
                onClick = onExams,
            )
            val onExamSeries =
                remember(portal, scope, drawerState) { { navigateToExamSeries(portal, scope, drawerState) } }
            // A purchase in progress counts as an exam series unless it is one of the complete papers.
            MahatetDrawerNavItem(
                label = uiTitleWords("Exam series"),
                selected = state.selectedTab == "exam_series" ||
                    (state.selectedTab == "exam_series_purchase" &&
                        state.completePaperList.none { it.id == state.paymentSeriesId }),
                icon = Icons.Filled.Store,
                onClick = onExamSeries,
            )
            val onMyExams = remember(portal, scope, drawerState) { { navigateToMyExams(portal, scope, drawerState) } }
            MahatetDrawerNavItem(
                label = uiTitleWords("My Exams"),
                selected = state.selectedTab == "my_exams",
                icon = Icons.Filled.MenuBook,
                onClick = onMyExams,
            )
            val onCompletePaper =
                remember(portal, scope, drawerState) { { navigateToCompletePaper(portal, scope, drawerState) } }
            // The counterpart of the Exam series rule: a purchase in progress highlights this item
            // only when its id is in completePaperList.
            MahatetDrawerNavItem(
                label = uiTitleWords("Complete Paper"),
                selected = state.selectedTab == "complete_paper" ||
                    (state.selectedTab == "exam_series_purchase" &&
                        state.completePaperList.any { it.id == state.paymentSeriesId }),
                icon = Icons.Filled.Article,
                onClick = onCompletePaper,
            )
            val onPapers = remember(portal, scope, drawerState) { { navigateToPlans(portal, scope, drawerState) } }
            MahatetDrawerNavItem(
                label = uiTitleWords("Papers"),
                selected = state.selectedTab == "plans",
                icon = Icons.Filled.WorkspacePremium,
                onClick = onPapers,
            )

            DrawerSectionLabel(
                title = "Progress",
                subtitle = "Scores, reports, and how you rank.",
            )
            val onResults = remember(portal, scope, drawerState) { { navigateToResult(portal, scope, drawerState) } }
            MahatetDrawerNavItem(
                label = uiTitleWords("Results"),
                selected = state.selectedTab == "result",
                icon = Icons.Filled.EmojiEvents,
                onClick = onResults,
            )
            val onReports = remember(portal, scope, drawerState) { { navigateToAnalytics(portal, scope, drawerState) } }
            MahatetDrawerNavItem(
                label = uiTitleWords("Reports"),
                selected = state.selectedTab == "analytics",
                icon = Icons.Filled.Analytics,
                onClick = onReports,
            )
            val onLeaderboard =
                remember(portal, scope, drawerState) { { navigateToLeaderboard(portal, scope, drawerState) } }
            MahatetDrawerNavItem(
                label = uiTitleWords("Leaderboard"),
                selected = state.selectedTab == "leaderboard",
                icon = Icons.Filled.Leaderboard,
                onClick = onLeaderboard,
            )

            DrawerSectionLabel(
                title = "Account",
                subtitle = "Payments, profile, and subscriptions.",
            )
            val onMyPayments =
                remember(portal, scope, drawerState) { { navigateToPayments(portal, scope, drawerState) } }
            MahatetDrawerNavItem(
                label = uiTitleWords("My payments"),
                selected = state.selectedTab == "payments",
                icon = Icons.Filled.ReceiptLong,
                onClick = onMyPayments,
            )
            val onProfile = remember(portal, scope, drawerState) { { navigateToProfile(portal, scope, drawerState) } }
            MahatetDrawerNavItem(
                label = uiTitleWords("Profile"),
                selected = state.selectedTab == "profile",
                icon = Icons.Filled.Person,
                onClick = onProfile,
            )
            val onSubscriptions =
                remember(portal, scope, drawerState) { { navigateToSubscriptions(portal, scope, drawerState) } }
            MahatetDrawerNavItem(
                label = uiTitleWords("My subscriptions"),
                selected = state.selectedTab == "subscriptions",
                icon = Icons.Filled.Subscriptions,
                onClick = onSubscriptions,
            )
            // Never shown as selected. It opens the profile tab, closes the drawer and shows a
            // toast pointing to the reset control there. It does not reset anything itself.
            val onResetAppData =
                remember(portal, scope, drawerState, context) { { navigateToProfileWithHint(portal, scope, context, drawerState) } }
            MahatetDrawerNavItem(
                label = uiTitleWords("Reset app data"),
                selected = false,
                icon = Icons.Filled.RestartAlt,
                onClick = onResetAppData,
            )

            DrawerSectionLabel(
                title = "Help",
                subtitle = "Notices, FAQ, and legal — same as studyportal.example.",
            )
            val onOffers = remember(portal, scope, drawerState) { { navigateToOffers(portal, scope, drawerState) } }
            MahatetDrawerNavItem(
                label = uiTitleWords("Offers & notices"),
                selected = state.selectedTab == "offers",
                icon = Icons.Filled.Campaign,
                onClick = onOffers,
            )
            val onAbout = remember(portal, scope, drawerState) { { navigateToAboutMahatet(portal, scope, drawerState) } }
            MahatetDrawerNavItem(
                label = uiTitleWords("About StudyPortal"),
                selected = state.selectedTab == "about_mahatet",
                icon = Icons.Filled.Info,
                onClick = onAbout,
            )
            val onExamUpdates =
                remember(portal, scope, drawerState) { { navigateToTetUpdates(portal, scope, drawerState) } }
            MahatetDrawerNavItem(
                label = uiTitleWords("Exam updates"),
                selected = state.selectedTab == "tet_updates",
                icon = Icons.Filled.NotificationsActive,
                onClick = onExamUpdates,
            )
            val onFaq = remember(portal, scope, drawerState) { { navigateToFaq(portal, scope, drawerState) } }
            MahatetDrawerNavItem(
                label = uiTitleWords("FAQ"),
                selected = state.selectedTab == "faq",
                icon = Icons.Filled.HelpOutline,
                onClick = onFaq,
            )
            // Contact, refund policy and disclaimer open in-app web pages, so they are never
            // marked selected. The web tab has no drawer item.
            val onContact = remember(portal, scope, drawerState) { { navigateToContact(portal, scope, drawerState) } }
            MahatetDrawerNavItem(
                label = uiTitleWords("Contact"),
                selected = false,
                icon = Icons.Filled.Email,
                onClick = onContact,
            )
            val onPrivacy = remember(portal, scope, drawerState) { { navigateToLegalPrivacy(portal, scope, drawerState) } }
            MahatetDrawerNavItem(
                label = uiTitleWords("Privacy policy"),
                selected = state.selectedTab == "legal_privacy",
                icon = Icons.Filled.Lock,
                onClick = onPrivacy,
            )
            val onTerms = remember(portal, scope, drawerState) { { navigateToLegalTerms(portal, scope, drawerState) } }
            MahatetDrawerNavItem(
                label = uiTitleWords("Terms and conditions"),
                selected = state.selectedTab == "legal_terms",
                icon = Icons.Filled.Article,
                onClick = onTerms,
            )
            val onRefund = remember(portal, scope, drawerState) { { navigateToRefundPolicy(portal, scope, drawerState) } }
            MahatetDrawerNavItem(
                label = uiTitleWords("Refund policy"),
                selected = false,
                icon = Icons.Filled.ReceiptLong,
                onClick = onRefund,
            )
            val onDisclaimer =
                remember(portal, scope, drawerState) { { navigateToDisclaimer(portal, scope, drawerState) } }
            MahatetDrawerNavItem(
                label = uiTitleWords("Disclaimer"),
                selected = false,
                icon = Icons.Filled.Info,
                onClick = onDisclaimer,
            )

            Spacer(modifier = Modifier.height(12.dp))
        }
        // Kept outside the scrolling column, so logout stays visible however long the item list
        // is.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 6.dp, end = 6.dp, bottom = 10.dp),
        ) {
            Divider(
                modifier = Modifier.padding(vertical = 6.dp),
                color = MaterialTheme.colorScheme.outlineVariant,
            )
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                color = Color(0xFFFFF1F2),
                border = BorderStroke(1.dp, Color(0xFFFECDD3)),
            ) {
                // Logout is an item inside its own tinted, bordered surface, separated from the
                // nav list by a divider.
                logoutDrawerItem(
                    onPendingPaperPurchaseChange = onPendingPaperPurchaseChange,
                    onLogout = onLogout,
                    scope = scope,
                    drawerState = drawerState,
                )
            }
        }
    }
}

/** Drawer header: the wordmark and the student's name on the shell gradient, beside the avatar. */
@Composable
private fun MahatetDrawerHeader(displayStudentName: String) {
    // The header uses the same gradient brush as the card's top bar. The avatar and the name
    // column sit side by side with 12 dp between them.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(crackTetShellBarBrush())
            .padding(horizontal = 18.dp, vertical = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        StudentAreaLambdas.drawerAvatar()
        Column {
            BrandWordmark(fontSize = 18.sp, fontWeight = FontWeight.Black)
            Text(displayStudentName, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * Title-cases only the title. The subtitle is passed to SectionLabel as written.
 */
@Composable
private fun DrawerSectionLabel(title: String, subtitle: String) {
    Column(modifier = Modifier.padding(start = 14.dp, end = 14.dp, top = 14.dp, bottom = 4.dp)) {
        SectionLabel(title = uiTitleWords(title), subtitle = subtitle)
    }
}

/**
 * Shared style for every drawer item. The icon has no content description because the label text
 * already names the item.
 */
@Composable
private fun MahatetDrawerNavItem(label: String, selected: Boolean, icon: ImageVector, onClick: () -> Unit) {
    NavigationDrawerItem(
        label = { Text(label, fontSize = 14.sp, fontWeight = FontWeight.SemiBold) },
        selected = selected,
        onClick = onClick,
        icon = { Icon(icon, contentDescription = null) },
        shape = RoundedCornerShape(14.dp),
        modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
    )
}

// Drawer navigation handlers that apply a destination and close the drawer,
// the logout drawer item, and the portal card.
private fun navigateToList(
    portal: StudentPortalViewModel,
    scope: CoroutineScope,
    drawerState: DrawerState
) {
    // Each drawer handler sets the route first and then launches the close animation. The content
    // switches while the drawer is still sliding shut.
    portal.applyNavigation("list")
    scope.launch { drawerState.close() }
}

private fun navigateToDashboard(
    portal: StudentPortalViewModel,
    scope: CoroutineScope,
    drawerState: DrawerState
) {
    portal.applyNavigation("dashboard")
    scope.launch { drawerState.close() }
}

private fun navigateToExams(
    portal: StudentPortalViewModel,
    scope: CoroutineScope,
    drawerState: DrawerState
) {
    // Uses the same "list" route as navigateToList. Only the drawer item differs.
    portal.applyNavigation("list")
    scope.launch { drawerState.close() }
}

private fun navigateToExamSeries(
    portal: StudentPortalViewModel,
    scope: CoroutineScope,
    drawerState: DrawerState
) {
    portal.applyNavigation("exam_series")
    scope.launch { drawerState.close() }
}

private fun navigateToMyExams(
    portal: StudentPortalViewModel,
    scope: CoroutineScope,
    drawerState: DrawerState
) {
    portal.applyNavigation("my_exams")
    scope.launch { drawerState.close() }
}

private fun navigateToCompletePaper(
    portal: StudentPortalViewModel,
    scope: CoroutineScope,
    drawerState: DrawerState
) {
    portal.applyNavigation("complete_paper")
    scope.launch { drawerState.close() }
}

private fun navigateToPlans(
    portal: StudentPortalViewModel,
    scope: CoroutineScope,
    drawerState: DrawerState
) {
    portal.applyNavigation("plans")
    scope.launch { drawerState.close() }
}

private fun navigateToResult(
    portal: StudentPortalViewModel,
    scope: CoroutineScope,
    drawerState: DrawerState
) {
    portal.applyNavigation("result")
    scope.launch { drawerState.close() }
}

private fun navigateToAnalytics(
    portal: StudentPortalViewModel,
    scope: CoroutineScope,
    drawerState: DrawerState
) {
    portal.applyNavigation("analytics")
    scope.launch { drawerState.close() }
}

private fun navigateToLeaderboard(
    portal: StudentPortalViewModel,
    scope: CoroutineScope,
    drawerState: DrawerState
) {
    portal.applyNavigation("leaderboard")
    scope.launch { drawerState.close() }
}

private fun navigateToPayments(
    portal: StudentPortalViewModel,
    scope: CoroutineScope,
    drawerState: DrawerState
) {
    portal.applyNavigation("payments")
    scope.launch { drawerState.close() }
}

private fun navigateToProfile(
    portal: StudentPortalViewModel,
    scope: CoroutineScope,
    drawerState: DrawerState
) {
    portal.applyNavigation("profile")
    scope.launch { drawerState.close() }
}

private fun navigateToSubscriptions(
    portal: StudentPortalViewModel,
    scope: CoroutineScope,
    drawerState: DrawerState
) {
    portal.applyNavigation("subscriptions")
    scope.launch { drawerState.close() }
}

private fun navigateToProfileWithHint(
    portal: StudentPortalViewModel,
    scope: CoroutineScope,
    context: Context,
    drawerState: DrawerState
) {
    // The toast is shown right away, while the drawer close animation is still running.
    portal.applyNavigation("profile")
    scope.launch { drawerState.close() }
    Toast.makeText(context, "Open Reset app data at the bottom of Profile.", Toast.LENGTH_SHORT).show()
}

private fun navigateToOffers(
    portal: StudentPortalViewModel,
    scope: CoroutineScope,
    drawerState: DrawerState
) {
    portal.applyNavigation("offers")
    scope.launch { drawerState.close() }
}

private fun navigateToAboutMahatet(
    portal: StudentPortalViewModel,
    scope: CoroutineScope,
    drawerState: DrawerState
) {
    portal.applyNavigation("about_mahatet")
    scope.launch { drawerState.close() }
}

private fun navigateToTetUpdates(
    portal: StudentPortalViewModel,
    scope: CoroutineScope,
    drawerState: DrawerState
) {
    portal.applyNavigation("tet_updates")
    scope.launch { drawerState.close() }
}

private fun navigateToFaq(
    portal: StudentPortalViewModel,
    scope: CoroutineScope,
    drawerState: DrawerState
) {
    portal.applyNavigation("faq")
    scope.launch { drawerState.close() }
}

private fun navigateToContact(
    portal: StudentPortalViewModel,
    scope: CoroutineScope,
    drawerState: DrawerState
) {
    // Relative paths like this one go to the view model's in-app page handling with a fixed title,
    // so the web tab shows them.
    portal.openInAppWebPage("mahatet/contact", "Contact")
    scope.launch { drawerState.close() }
}

private fun navigateToLegalPrivacy(
    portal: StudentPortalViewModel,
    scope: CoroutineScope,
    drawerState: DrawerState
) {
    portal.applyNavigation("legal_privacy")
    scope.launch { drawerState.close() }
}

private fun navigateToLegalTerms(
    portal: StudentPortalViewModel,
    scope: CoroutineScope,
    drawerState: DrawerState
) {
    portal.applyNavigation("legal_terms")
    scope.launch { drawerState.close() }
}

private fun navigateToRefundPolicy(
    portal: StudentPortalViewModel,
    scope: CoroutineScope,
    drawerState: DrawerState
) {
    portal.openInAppWebPage("refund-policy", "Refund policy")
    scope.launch { drawerState.close() }
}

private fun navigateToDisclaimer(
    portal: StudentPortalViewModel,
    scope: CoroutineScope,
    drawerState: DrawerState
) {
    portal.openInAppWebPage("mahatet/disclaimer", "Disclaimer")
    scope.launch { drawerState.close() }
}

/**
 * The pending paper purchase is cleared before onLogout, so a purchase saved before login is not
 * resumed for the next session. The close is launched on the captured scope after onLogout.
 * Selected and unselected colours are the same and the item is never selected, so it always shows
 * one look.
 */
@Composable
private fun logoutDrawerItem(
    onPendingPaperPurchaseChange: (Long?) -> Unit,
    onLogout: () -> Unit,
    scope: CoroutineScope,
    drawerState: androidx.compose.material3.DrawerState
) {
    NavigationDrawerItem(
        label = { Text("Logout") },
        selected = false,
        onClick = {
            onPendingPaperPurchaseChange(null)
            onLogout()
            scope.launch { drawerState.close() }
        },
        icon = { Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = null) },
        shape = RoundedCornerShape(14.dp),
        colors = NavigationDrawerItemDefaults.colors(
            selectedContainerColor = Color.Transparent,
            unselectedContainerColor = Color.Transparent,
            selectedIconColor = Color(0xFFB91C1C),
            unselectedIconColor = Color(0xFFB91C1C),
            selectedTextColor = Color(0xFFB91C1C),
            unselectedTextColor = Color(0xFFB91C1C)
        )
    )
}

/**
 * Wraps the card content in a rounded, bordered Card whose surface is just short of fully opaque
 * and has no elevation. The 24 dp corner radius matches the clip on the gradient header inside, so
 * the header follows the card's outline.
 */
@Composable
fun portalCard(
    s: StudentPortalUiState,
    isOnline: Boolean,
    portal: StudentPortalViewModel,
    scope: CoroutineScope,
    drawerState: androidx.compose.material3.DrawerState,
    repo: StudentExamRepository,
    openLink: (String) -> Unit,
    context: Context,
    onPendingPaperPurchaseChange: (Long?) -> Unit,
    onLogout: () -> Unit,
    resultStudentName: String,
    studentName: String,
    handlePaperTrialStart: (Long) -> Unit,
    onPaperPurchaseTap: (Long) -> Unit
) {
    Card(
        modifier = Modifier
            .fillMaxSize()
            .border(
                1.dp,
                MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.55f),
                RoundedCornerShape(24.dp)
            ),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.98f)),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        // The Card's ColumnScope is the content's receiver, so it can use column-scoped modifiers.
        // Every portal parameter is forwarded unchanged, in the same order.
        StudentAreaCardContent(s, isOnline, portal, scope, drawerState, repo, openLink, context, onPendingPaperPurchaseChange, onLogout, resultStudentName, studentName, handlePaperTrialStart, onPaperPurchaseTap)
    }
}

/**
 * Changes the route only. The overload above also closes the drawer.
 */
private fun navigateToList(portal: StudentPortalViewModel) {
    portal.applyNavigation("list")
}

private fun navigateToSyllabusPaper1(portal: StudentPortalViewModel) {
    portal.applyNavigation("syllabus_paper_1")
}

private fun navigateToSyllabusPaper2(portal: StudentPortalViewModel) {
    portal.applyNavigation("syllabus_paper_2")
}

private fun navigateToDashboard(portal: StudentPortalViewModel) {
    portal.applyNavigation("dashboard")
}

private fun returnToDashboard(portal: StudentPortalViewModel) {
    portal.applyNavigation("dashboard")
}

private fun closeInAppWebPage(portal: StudentPortalViewModel) {
    portal.closeInAppWebPage()
}

/**
 * Opens a link outside the app, resolving relative links against the same base URL that
 * handleStudentLink uses.
 */
private fun openLinkInBrowser(
    context: Context,
    link: String,
) {
    PortalDeepLink.openInSystemBrowser(context, link, "https://www.studyhub.example/")
}

/**
 * Helpers that read and write a shared busy flag for the reset and delete flows.
 */
private fun readResetBusy(resetBusy: androidx.compose.runtime.MutableState<Boolean>) = resetBusy.value

private fun writeResetBusy(
    resetBusy: androidx.compose.runtime.MutableState<Boolean>,
    busy: Boolean,
) {
    resetBusy.value = busy
}

/**
 * Launched on the given scope so the profile screen's callback returns at once.
 */
private fun changePassword(
    scope: CoroutineScope,
    portal: StudentPortalViewModel,
    cur: String,
    newPwd: String,
    cfm: String,
) {
    // The current, new and confirmation values are passed through unchanged. Any check that they
    // match happens in updateMyPassword.
    scope.launch { updatePassword(portal, cur, newPwd, cfm) }
}

/**
 * Runs resetAppData in a coroutine, giving it the busy state so the flow can mark itself busy and
 * clear the mark.
 */
private fun handleLogout(
    scope: CoroutineScope,
    onPendingPaperPurchaseChange: (Long?) -> Unit,
    onLogout: () -> Unit,
    context: Context,
    resetBusy: androidx.compose.runtime.MutableState<Boolean>,
) {
    scope.launch { resetAppData(onPendingPaperPurchaseChange, onLogout, context, resetBusy) }
}

/**
 * Launches deleteAccount with the entered password. The pending-id callback, logout callback,
 * context and busy state go through to it unchanged.
 */
private fun verifyPasswordAndLogout(
    scope: CoroutineScope,
    portal: StudentPortalViewModel,
    onPendingPaperPurchaseChange: (Long?) -> Unit,
    onLogout: () -> Unit,
    context: Context,
    resetBusy: androidx.compose.runtime.MutableState<Boolean>,
    password: String,
) {
    scope.launch {
        deleteAccount(portal, password, onPendingPaperPurchaseChange, onLogout, context, resetBusy)
    }
}

private fun navigateToListFromResult(portal: StudentPortalViewModel) {
    portal.applyNavigation("list")
}

private fun navigateToExamReview(portal: StudentPortalViewModel) {
    portal.applyNavigation("exam_review")
}

private fun navigateToResult(portal: StudentPortalViewModel) {
    portal.applyNavigation("result")
}

/**
 * Joins a series' own exams with its subscription-unlocked exams into a lazy sequence. A
 * firstOrNull search stops at the first match and never builds more than it needs. Duplicates are
 * kept, and the earlier list wins.
 */
private fun seriesExamSequence(series: ExamSeriesRow) =
    (series.exams + series.subscription_unlocked_exams).asSequence()

/**
 * Built the same way as seriesExamSequence. It is used for complete paper rows in the instructions
 * lookup.
 */
private fun completePaperExamSequence(series: ExamSeriesRow) =
    (series.exams + series.subscription_unlocked_exams).asSequence()

private fun confirmExamInstructions(portal: StudentPortalViewModel) {
    portal.confirmExamInstructions()
}

private fun handleSystemBackWithinShell(portal: StudentPortalViewModel) {
    portal.handleSystemBackWithinShell()
}

private fun setQuestion(portal: StudentPortalViewModel, index: Int) {
    portal.setCurrentQuestion(index)
}

/**
 * Forwards the question id and chosen option string to the view model unchanged.
 */
private fun answerQuestion(portal: StudentPortalViewModel, qid: Long, ans: String) {
    portal.onAnswerSelected(qid, ans)
}

/**
 * Back from the exam screen uses the same shell back handler as any other tab, and the view model
 * decides what leaving an exam means.
 */
private fun handleSystemBackFromExam(portal: StudentPortalViewModel) {
    portal.handleSystemBackWithinShell()
}

private fun reloadPortalState(scope: CoroutineScope, portal: StudentPortalViewModel) {
    scope.launch { refreshDashboard(portal) }
}

/**
 * The second argument is true when leaving one of the exam tabs. Example: from "take" it becomes
 * applyNavigation("dashboard", true), from "list" it is false. At the bottom-bar call site the bar
 * is drawn only off exam tabs, so the captured state gives false there.
 */
private fun navigateForTab(portal: StudentPortalViewModel, s: StudentPortalUiState) {
    portal.applyNavigation("dashboard", s.selectedTab == "take" || s.selectedTab == "exam_review" || s.selectedTab == "instructions")
}

private fun navigateToListFromExam(portal: StudentPortalViewModel) {
    portal.applyNavigation("list")
}

private fun navigateToResultAfterExam(portal: StudentPortalViewModel) {
    portal.applyNavigation("result")
}

private fun navigateToExamSeries(portal: StudentPortalViewModel) {
    portal.applyNavigation("exam_series")
}

private fun clearPortalError(portal: StudentPortalViewModel) {
    portal.clearError()
}

@Composable
private fun ErrorRetryButton(portal: StudentPortalViewModel) {
    TextButton(onClick = { portal.clearError() }) { }
}

/**
 * Dismisses by the popup's id, so the view model can tell which popup was closed.
 */
private fun dismissInAppPopup(portal: StudentPortalViewModel, popup: InAppPopupPayload) {
    portal.dismissInAppPopup(popup.id)
}

/**
 * Composable lambdas stored as fields of a singleton object. They are created once and passed to
 * drawer and dialog slots as the same instances on every recomposition.
 */
internal object StudentAreaLambdas {
    // "Take a mock" call-to-action row: play icon beside a title and subtitle
    internal val takeMockButtonContent: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Filled.PlayCircle,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = Color.White
            )
            Column {
                Text(
                    text = uiTitleWords("Take a mock"),
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = "Start practicing",
                    color = Color.White.copy(alpha = 0.85f),
                    fontSize = 11.sp
                )
            }
        }
    }

    /**
     * Label and icon slots for a logout item, built the same way as the other shared slots in this
     * object.
     */
    internal val logOutLabel: @Composable () -> Unit = {
        Text(
            text = uiTitleWords("Log out"),
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold
        )
    }

    internal val logOutIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Logout,
            contentDescription = null
        )
    }

    /**
     * Unlike the other icons here, this one has a content description, so screen readers can
     * announce it.
     */
    internal val menuIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Menu,
            contentDescription = uiTitleWords("Menu")
        )
    }

    /**
     * A 36 dp circular avatar, a translucent white fill and a thin white border, with a person
     * icon for the gradient header.
     */
    internal val drawerAvatar: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(Color.White.copy(alpha = 0.2f))
                .border(1.dp, Color.White.copy(alpha = 0.45f), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Filled.Person,
                contentDescription = uiTitleWords("Profile"),
                modifier = Modifier.size(20.dp),
                tint = Color.White
            )
        }
    }

    /**
     * Icon slot for the offline dialog, tinted with a fixed colour rather than a theme colour.
     */
    internal val offlineDialogIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.WifiOff,
            contentDescription = null,
            tint = Color(0xFFDC2626)
        )
    }

    internal val offlineDialogTitle: @Composable () -> Unit = {
        Text(
            text = uiTitleWords("Check connectivity"),
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * The message runs through uiTitleWords like the title.
     */
    internal val offlineDialogText: @Composable () -> Unit = {
        Text(
            text = uiTitleWords("Can't reach the server. Please check your internet connection and try again.")
        )
    }

    /**
     * Typed with a RowScope receiver because TextButton's content slot is a RowScope lambda. The
     * other dialog slots take no receiver.
     */
    internal val offlineDialogOkLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "OK",
            fontWeight = FontWeight.SemiBold
        )
    }
}
