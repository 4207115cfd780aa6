package com.talvano.app.ui.student

import android.content.Context
import android.net.Uri
import android.view.Window
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DrawerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.talvano.app.ui.common.displayTitleCase
import com.talvano.app.ui.common.uiTitleWords
import com.talvano.app.ui.shell.PortalDeepLink
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun handleStudentLink(portal: StudentPortalViewModel, raw: String) {
    val absolute = PortalDeepLink.absoluteUrl(raw, "https://www.studyportal.example/")
    val inAppTab = PortalDeepLink.resolveKnownPortalTabFromUri(Uri.parse(absolute))
    if (inAppTab != null) {
        PortalDeepLink.dispatchResolvedTab(
            tab = inAppTab,
            onStudentTab = { portal.applyNavigation(it) },
            onWebOrSupport = { normalized, title ->
                portal.openInAppWebPage(normalized, title)
            },
        )
        // Known tabs are handled in-app and must not also open as a web page.
        return
    }
    portal.openInAppWebPage(absolute)
}

internal fun handleStudentPaperTrialStart(
    portal: StudentPortalViewModel,
    paperId: Long,
) = portal.startPaperTrial(paperId)

internal fun handleStudentPaperPurchaseStart(
    portal: StudentPortalViewModel,
    onPendingPaperPurchaseChange: (Boolean) -> Unit,
    paperId: Long,
    fromPendingResume: Boolean,
) {
    // Falls back to a generic title when the paper is not in subscriptionPapers or its name is
    // blank.
    val name = portal.uiState.subscriptionPapers.firstOrNull { it.id == paperId }
        ?.name
        ?.takeIf { it.isNotBlank() }
        ?.let { displayTitleCase(it) }
        ?: uiTitleWords("Selected paper")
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

internal fun handleStudentSystemBack(portal: StudentPortalViewModel) = portal.handleSystemBackWithinShell()

internal fun openStudentDrawer(scope: kotlinx.coroutines.CoroutineScope, drawerState: DrawerState) {
    // drawerState.open() suspends while the drawer animates, so it has to run in a coroutine.
    scope.launch { drawerState.open() }
}

// Blocks screenshots and screen recording while an exam screen is shown.
internal fun DisposableEffectScope.secureExamScreenEffect(
    context: Context,
    isSecureExamScreen: Boolean,
): DisposableEffectResult {
    // The window is null when the context is not a ComponentActivity, and then the flag is neither
    // set nor cleared.
    val window: Window? = (context as? ComponentActivity)?.window
    if (isSecureExamScreen && window != null) {
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }
    return onDispose {
        // Clears the flag only when this effect's key marked the screen secure, so non-exam
        // screens never clear a flag they did not set. A change of key disposes this effect and
        // runs it again.
        if (isSecureExamScreen && window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }
}

// Saves an in-progress exam draft when the app goes to the background.
internal fun DisposableEffectScope.persistExamDraftOnStopEffect(
    lifecycleOwner: LifecycleOwner,
    portal: StudentPortalViewModel,
): DisposableEffectResult {
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_STOP) {
            portal.persistExamDraftIfActive()
        }
    }
    lifecycleOwner.lifecycle.addObserver(observer)
    // Removing the observer on dispose stops a left-behind observer from saving drafts after the
    // screen is gone.
    return onDispose {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}

@Composable
internal fun StudentAreaDrawerSheet(
    portal: StudentPortalViewModel,
    drawerState: DrawerState,
    scope: kotlinx.coroutines.CoroutineScope,
    context: Context,
    displayStudentName: String,
    onPendingPaperPurchaseChange: (Boolean) -> Unit,
    uiState: StudentPortalUiState,
    onLogout: () -> Unit,
) {
    androidx.compose.material3.ModalDrawerSheet(
        drawerShape = RoundedCornerShape(topEnd = 26.dp, bottomEnd = 26.dp),
        drawerContainerColor = MaterialTheme.colorScheme.surface,
    ) {
        studentAreaDrawerSheetContent(
            portal,
            drawerState,
            scope,
            context,
            displayStudentName,
            onPendingPaperPurchaseChange,
            uiState,
            onLogout,
        )
    }
}
