/*
 * Decides what the app shows at the top level. In order, the choices are: an integrity block, a
 * blank branded backdrop while session storage warms up, onboarding, the login card with its legal
 * pages, or the admin or student area chosen by role. HomeScreen evaluates the device verdict and
 * waits for SessionManager.warmUp before ShellContent creates the login view model, and that order
 * must be kept. ShellContent routes on saveable flags and the login state. It also applies auth
 * deep links to the view model, asks for notification permission after login, and passes
 * connectivity to whichever logged-in area is shown.
 */
package com.talvano.app.ui.shell

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProduceStateScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.talvano.app.connectivity.NetworkConnectivityObserver
import com.talvano.app.data.SessionManager
import com.talvano.app.data.UserRoles
import com.talvano.app.push.PushNotifications
import com.talvano.app.security.AppIntegrity
import com.talvano.app.security.IntegrityVerdict
import com.talvano.app.ui.admin.AdminArea
import com.talvano.app.ui.common.BrandCopy
import com.talvano.app.ui.common.BrandWordmark
import com.talvano.app.ui.common.uiTitleWords
import com.talvano.app.ui.legal.CracktetLegalContent
import com.talvano.app.ui.legal.LegalNativeScreen
import com.talvano.app.ui.login.LoginCard
import com.talvano.app.ui.login.LoginViewModel
import com.talvano.app.ui.login.LoginViewModelFactory
import com.talvano.app.ui.onboarding.OnboardingScreen
import com.talvano.app.ui.student.StudentArea
import com.talvano.app.ui.theme.crackTetLoginBackgroundBrush
import kotlinx.coroutines.flow.FlowCollector

/** The app shell: what MainActivity shows. */
@Composable
fun HomeScreen(
    pendingDeepLinkTab: String?,
    onConsumedDeepLink: (String) -> Unit,
    pendingAuthDeepLink: AuthDeepLink?,
    onConsumedAuthDeepLink: () -> Unit,
) {
    // The context is also handed to ShellContent, which builds the view model factory,
    // connectivity observer and session calls from it.
    val context = LocalContext.current
    // The device verdict is computed once; a compromised device sees its reasons instead of the app.
    val verdict = remember { localVerdict(context) }
    // warmUp opens the encrypted store off the main thread and returns the onboarding flag; the
    // login view model reads the store synchronously, so it is created only after this.
    val onboardingComplete by produceState<Boolean?>(null) { value = SessionManager.warmUp(context) }
    // A delegated property cannot be smart-cast, so it is copied to a local val. That lets the
    // else branch pass it on as a non-null Boolean.
    val warm = onboardingComplete
    // The compromised check comes first, so a flagged device never reaches onboarding or login
    // even after storage has warmed up.
    when {
        verdict.isCompromised -> BrandBackdrop {
            verdict.reasons.forEach { Text(it, color = Color.White, style = MaterialTheme.typography.bodyMedium) }
        }
        // While warmUp is still running, only the branded backdrop shows, with nothing below the
        // tagline.
        warm == null -> BrandBackdrop {}
        else -> ShellContent(
            context = context,
            onboardingComplete = warm,
            pendingDeepLinkTab = pendingDeepLinkTab,
            onConsumedDeepLink = onConsumedDeepLink,
            pendingAuthDeepLink = pendingAuthDeepLink,
            onConsumedAuthDeepLink = onConsumedAuthDeepLink,
        )
    }
}

/**
 * Entered only after warmUp has finished, which is why the view model can be created on the first
 * line.
 */
@Composable
private fun ShellContent(
    context: Context,
    onboardingComplete: Boolean,
    pendingDeepLinkTab: String?,
    onConsumedDeepLink: (String) -> Unit,
    pendingAuthDeepLink: AuthDeepLink?,
    onConsumedAuthDeepLink: () -> Unit,
) {
    // The view model is kept by its owner across recompositions. The factory built here is used
    // only when no instance exists yet.
    val loginVm: LoginViewModel = viewModel(factory = LoginViewModelFactory(context))
    val state = loginVm.uiState
    // One observer per composition, so recompositions do not create new ones.
    val observer = remember { NetworkConnectivityObserver(context) }
    // Seeded from currentValue, so the first frame already has a real online flag. Later changes
    // are collected until the shell leaves composition.
    val isOnline by produceState(observer.currentValue()) { observer.observe().collect(OnlineStateCollector(this)) }
    // Decided once from the starting values. For example, incomplete onboarding with a user
    // already logged in gives false. Because it is saveable, finished onboarding stays hidden
    // after rotation.
    var showOnboarding by rememberSaveable { mutableStateOf(!onboardingComplete && !state.isLoggedIn) }
    // Saveable, so a paper purchase interrupted by a logout is resumed after the next login.
    var pendingPaperPurchaseId by rememberSaveable { mutableStateOf<Long?>(null) }
    // "privacy" or "terms" while a legal page opened from the registration card is shown.
    var legalPage by rememberSaveable { mutableStateOf<String?>(null) }

    // Keyed on the link itself, so each new link runs once. A null link does nothing. Once the
    // link has been applied, onConsumedAuthDeepLink tells the caller it was handled.
    LaunchedEffect(pendingAuthDeepLink) {
        pendingAuthDeepLink?.let {
            loginVm.applyAuthDeepLink(it)
            onConsumedAuthDeepLink()
        }
    }
    // Android 13+ needs the runtime permission before push notices can show; asked once logged in.
    val notificationPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}
    // Reruns on every login or logout, but asks only when logged in, on API 33 or newer, and
    // without the permission already granted. The result callback is empty, so a denial changes
    // nothing here.
    LaunchedEffect(state.isLoggedIn) {
        if (state.isLoggedIn && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            !PushNotifications.hasPostPermission(context)
        ) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    when {
        // Onboarding outranks login. Finishing it stores the completion flag before hiding the
        // screen, so the next launch skips it.
        showOnboarding -> OnboardingScreen(onFinished = {
            SessionManager.get(context).setOnboardingComplete()
            showOnboarding = false
        })
        // While logged out, legalPage chooses between the two legal screens and the login card.
        // Any other value falls through to the card.
        !state.isLoggedIn -> {
            // Each legal screen's back action sets legalPage to null, which returns to the login
            // card. UiTitleWordsRef("…") yields the formatted title string.
            when (legalPage) {
                "privacy" -> LegalNativeScreen(
                    UiTitleWordsRef("Privacy policy"),
                    CracktetLegalContent.privacyHeadline,
                    CracktetLegalContent.privacySubtitle,
                    CracktetLegalContent.privacySections,
                    { legalPage = null },
                    Modifier.fillMaxSize(),
                    false,
                )
                "terms" -> LegalNativeScreen(
                    UiTitleWordsRef("Terms and conditions"),
                    CracktetLegalContent.termsHeadline,
                    CracktetLegalContent.termsSubtitle,
                    CracktetLegalContent.termsSections,
                    { legalPage = null },
                    Modifier.fillMaxSize(),
                    false,
                )
                else -> BrandBackdrop {
                    // The card's privacy and terms links only set legalPage. The swap to the legal
                    // screen happens through the when above.
                    LoginCard(
                        viewModel = loginVm,
                        onOpenPrivacy = { legalPage = "privacy" },
                        onOpenTerms = { legalPage = "terms" },
                        modifier = Modifier.padding(top = 24.dp),
                    )
                }
            }
        }
        // The admin check runs before the student branch, so every logged-in role that is not
        // admin falls through to the student area.
        UserRoles.isAdmin(state.loggedInUserRole) -> {
            AdminArea(
                authToken = loginVm.authToken(),
                adminName = state.loggedInUserName,
                userRole = state.loggedInUserRole,
                onLogout = { loginVm.logout() },
                isOnline = isOnline,
            )
        }
        else -> {
            // The pending paper purchase is stored here and updated through the callback, so it
            // outlives StudentArea leaving composition on logout. Tab deep links reach only the
            // student area.
            StudentArea(
                authToken = loginVm.authToken(),
                studentName = state.loggedInUserName,
                onLogout = { loginVm.logout() },
                isOnline = isOnline,
                pendingPaperPurchaseId = pendingPaperPurchaseId,
                onPendingPaperPurchaseChange = { pendingPaperPurchaseId = it },
                pendingDeepLinkTab = pendingDeepLinkTab,
                onDeepLinkConsumed = onConsumedDeepLink,
            )
        }
    }
}

/** The branded login background with the wordmark and tagline above [content]. */
@Composable
private fun BrandBackdrop(content: @Composable () -> Unit) {
    // imePadding together with verticalScroll keeps the login fields reachable above the keyboard
    // on short screens.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(crackTetLoginBackgroundBrush())
            .systemBarsPadding()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        BrandWordmark(fontSize = 34.sp)
        Text(BrandCopy.TAGLINE, color = Color.White, style = MaterialTheme.typography.bodyMedium)
        // The content is placed under the tagline. Integrity reasons, the login card and the empty
        // warm-up state all share this frame.
        content()
    }
}

/**
 * Returns AppIntegrity.evaluate's result unchanged, with no caching or extra checks.
 */
private fun localVerdict(context: Context): IntegrityVerdict {
    return AppIntegrity.evaluate(context)
}

/**
 * A named FlowCollector that copies each connectivity emission into the produceState value. It is
 * what the observer's flow is collected into.
 */
private class OnlineStateCollector(private val scope: ProduceStateScope<Boolean>) : FlowCollector<Boolean> {
    /**
     * The produced state uses structural equality, so emitting an equal value again does not
     * trigger recomposition.
     */
    override suspend fun emit(value: Boolean) {
        scope.value = value
    }
}

/** Function reference to the shared uiTitleWords formatter. */
private object UiTitleWordsRef : (String) -> String {
    /**
     * Lets uiTitleWords be passed wherever a (String) -> String is expected.
     */
    override fun invoke(value: String): String = uiTitleWords(value)
}
