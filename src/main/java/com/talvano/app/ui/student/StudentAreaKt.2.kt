package com.talvano.app.ui.student

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.talvano.app.data.StudentExamRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Drawer navigation handlers that apply a destination and close the drawer,
// the logout drawer item, and the portal card.
private fun navigateToList(
    portal: StudentPortalViewModel,
    scope: CoroutineScope,
    drawerState: DrawerState
) {
    // Route keys are plain strings, so a misspelt key here compiles without error. The destination
    // is applied first, and the drawer closes afterwards.
    portal.applyNavigation("list")
    // DrawerState.close() is a suspend function, so it runs in the caller's scope. That lets the
    // click handler return at once while the drawer animates shut.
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

private fun navigateToListAlt(
    portal: StudentPortalViewModel,
    scope: CoroutineScope,
    drawerState: DrawerState
) {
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
    // This opens the same Profile route as the plain handler, then adds a toast pointing the user
    // to the reset option at the bottom of that screen.
    portal.applyNavigation("profile")
    scope.launch { drawerState.close() }
    // The toast is shown straight away. It does not wait for the drawer to finish closing.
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
    // Contact, refund policy and disclaimer open an in-app web page with a path and a title,
    // rather than a drawer route key.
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

@Composable
private fun logoutDrawerItem(
    onPendingPaperPurchaseChange: (PendingPaperPurchase?) -> Unit,
    onLogout: () -> Unit,
    scope: CoroutineScope,
    drawerState: androidx.compose.material3.DrawerState
) {
    // This item always has selected set to false, so only the unselected colours show. Both states
    // are set to the same red anyway, so it stays red whatever the selection.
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
    onPendingPaperPurchaseChange: (PendingPaperPurchase?) -> Unit,
    onLogout: () -> Unit,
    navBarStudentName: String,
    studentName: String,
    handlePaperTrialStart: (Exam) -> Unit,
    onPaperPurchaseTap: (Exam) -> Unit
) {
    // The card has no shadow and uses a faint outline border instead. The border and the card
    // shape both use a 24dp radius, so the outline follows the rounded corners. Change both
    // together.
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
        // Passing `this` hands the Card's ColumnScope to the content, so it can use column-scoped
        // modifiers. Every portal parameter is forwarded unchanged, in the same order.
        portalCardContent(s, isOnline, portal, scope, drawerState, repo, openLink, context, onPendingPaperPurchaseChange, onLogout, navBarStudentName, studentName, handlePaperTrialStart, onPaperPurchaseTap, this)
    }
}
