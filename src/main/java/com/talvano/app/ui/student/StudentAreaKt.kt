package com.talvano.app.ui.student

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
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
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material.icons.filled.Store
import androidx.compose.material.icons.filled.Subscriptions
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Divider
import androidx.compose.material3.DrawerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.talvano.app.ui.common.uiTitleWords
import kotlinx.coroutines.CoroutineScope

/**
 * Drawer body in three bands: a fixed header, a scrolling list of navigation items, and a footer
 * pinned below the list. Each item is highlighted by comparing state.selectedTab with a string
 * key, so these literals must match the keys the portal writes into selectedTab.
 */
@Composable
fun ColumnScope.StudentDrawerSheetContent(
    displayStudentName: String,
    portal: StudentPortalViewModel,
    scope: CoroutineScope,
    drawerState: DrawerState,
    state: StudentPortalUiState,
    context: Context,
    onPendingPaperPurchaseChange: (String?) -> Unit,
    onLogout: () -> Unit,
) {
    // Remembered so the list keeps its scroll offset across recompositions while the drawer stays
    // in composition.
    val drawerScroll = rememberScrollState()
    Column(modifier = Modifier.fillMaxSize()) {
        MahatetDrawerHeader(displayStudentName = displayStudentName)
        // weight(1f) gives this column only the height left after the header and footer. Without
        // it the scrolling list could take the full height and push the footer off screen.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(drawerScroll)
                .padding(start = 6.dp, end = 6.dp, bottom = 4.dp),
        ) {
            // Keyed on portal, scope and drawerState so each click lambda keeps the same identity
            // between recompositions and is rebuilt only when one of those changes. Every item
            // below follows the same pattern.
            val onPractice = remember(portal, scope, drawerState) { { handlePractice(portal, scope, drawerState) } }
            Surface(
                onClick = onPractice,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 8.dp),
                shape = RoundedCornerShape(16.dp),
                color = Color(0xFF0EA5E9),
            ) {
            }
            DrawerSectionLabel(
                title = "Practice",
                subtitle = "Mocks, series, complete paper, and access plans — same as studyportal.example.",
            )
            val onDashboard = remember(portal, scope, drawerState) { { handleDashboard(portal, scope, drawerState) } }
            MahatetDrawerNavItem(
                label = uiTitleWords("Dashboard"),
                selected = state.selectedTab == "dashboard",
                icon = Icons.Filled.Dashboard,
                onClick = onDashboard,
            )
            val onExams = remember(portal, scope, drawerState) { { handleExams(portal, scope, drawerState) } }
            // Exams also stays highlighted on the "payment" tab, so the payment step still shows
            // under Exams.
            MahatetDrawerNavItem(
                label = uiTitleWords("Exams"),
                selected = state.selectedTab == "list" || state.selectedTab == "payment",
                icon = Icons.Filled.List,
                onClick = onExams,
            )
            val onExamSeries =
                remember(portal, scope, drawerState) { { handleExamSeries(portal, scope, drawerState) } }
            // A purchase in progress counts as an exam series unless it is one of the complete papers.
            MahatetDrawerNavItem(
                label = uiTitleWords("Exam series"),
                selected = state.selectedTab == "exam_series" ||
                    (state.selectedTab == "exam_series_purchase" &&
                        state.completePaperList.none { it.id == state.paymentSeriesId }),
                icon = Icons.Filled.Store,
                onClick = onExamSeries,
            )
            val onMyExams = remember(portal, scope, drawerState) { { handleMyExams(portal, scope, drawerState) } }
            MahatetDrawerNavItem(
                label = uiTitleWords("My Exams"),
                selected = state.selectedTab == "my_exams",
                icon = Icons.Filled.MenuBook,
                onClick = onMyExams,
            )
            val onCompletePaper =
                remember(portal, scope, drawerState) { { handleCompletePaper(portal, scope, drawerState) } }
            // This test is the exact complement of the Exam series one. On "exam_series_purchase"
            // exactly one of the two items is highlighted, and with an empty completePaperList it
            // is always Exam series.
            MahatetDrawerNavItem(
                label = uiTitleWords("Complete Paper"),
                selected = state.selectedTab == "complete_paper" ||
                    (state.selectedTab == "exam_series_purchase" &&
                        state.completePaperList.any { it.id == state.paymentSeriesId }),
                icon = Icons.Filled.Article,
                onClick = onCompletePaper,
            )
            val onPapers = remember(portal, scope, drawerState) { { handlePapers(portal, scope, drawerState) } }
            // The label reads "Papers" but the tab key it matches is "plans".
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
            // Start of the Progress section. Each item is highlighted only when selectedTab equals
            // its own key.
            val onResults = remember(portal, scope, drawerState) { { handleResults(portal, scope, drawerState) } }
            MahatetDrawerNavItem(
                label = uiTitleWords("Results"),
                selected = state.selectedTab == "result",
                icon = Icons.Filled.EmojiEvents,
                onClick = onResults,
            )
            val onReports = remember(portal, scope, drawerState) { { handleReports(portal, scope, drawerState) } }
            MahatetDrawerNavItem(
                label = uiTitleWords("Reports"),
                selected = state.selectedTab == "analytics",
                icon = Icons.Filled.Analytics,
                onClick = onReports,
            )
            val onLeaderboard =
                remember(portal, scope, drawerState) { { handleLeaderboard(portal, scope, drawerState) } }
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
                remember(portal, scope, drawerState) { { handleMyPayments(portal, scope, drawerState) } }
            MahatetDrawerNavItem(
                label = uiTitleWords("My payments"),
                selected = state.selectedTab == "payments",
                icon = Icons.Filled.ReceiptLong,
                onClick = onMyPayments,
            )
            val onProfile = remember(portal, scope, drawerState) { { handleProfile(portal, scope, drawerState) } }
            MahatetDrawerNavItem(
                label = uiTitleWords("Profile"),
                selected = state.selectedTab == "profile",
                icon = Icons.Filled.Person,
                onClick = onProfile,
            )
            val onSubscriptions =
                remember(portal, scope, drawerState) { { handleSubscriptions(portal, scope, drawerState) } }
            MahatetDrawerNavItem(
                label = uiTitleWords("My subscriptions"),
                selected = state.selectedTab == "subscriptions",
                icon = Icons.Filled.Subscriptions,
                onClick = onSubscriptions,
            )
            // context is one of the remember keys because the handler uses it. A new Context
            // rebuilds the lambda, so it never holds an outdated one.
            val onResetAppData =
                remember(portal, scope, drawerState, context) { { handleResetAppData(portal, scope, context, drawerState) } }
            // Fixed at false: this entry matches no tab key, so it is never shown as selected.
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
            val onOffers = remember(portal, scope, drawerState) { { handleOffers(portal, scope, drawerState) } }
            MahatetDrawerNavItem(
                label = uiTitleWords("Offers & notices"),
                selected = state.selectedTab == "offers",
                icon = Icons.Filled.Campaign,
                onClick = onOffers,
            )
            val onAbout = remember(portal, scope, drawerState) { { handleAbout(portal, scope, drawerState) } }
            // The key "about_mahatet" is matched as written and does not follow the label text.
            MahatetDrawerNavItem(
                label = uiTitleWords("About StudyPortal"),
                selected = state.selectedTab == "about_mahatet",
                icon = Icons.Filled.Info,
                onClick = onAbout,
            )
            val onExamUpdates =
                remember(portal, scope, drawerState) { { handleExamUpdates(portal, scope, drawerState) } }
            MahatetDrawerNavItem(
                label = uiTitleWords("Exam updates"),
                selected = state.selectedTab == "tet_updates",
                icon = Icons.Filled.NotificationsActive,
                onClick = onExamUpdates,
            )
            val onFaq = remember(portal, scope, drawerState) { { handleFaq(portal, scope, drawerState) } }
            MahatetDrawerNavItem(
                label = uiTitleWords("FAQ"),
                selected = state.selectedTab == "faq",
                icon = Icons.Filled.HelpOutline,
                onClick = onFaq,
            )
            // Contact, Refund policy and Disclaimer are all hardcoded to unselected, so no value
            // of selectedTab highlights them.
            val onContact = remember(portal, scope, drawerState) { { handleContact(portal, scope, drawerState) } }
            MahatetDrawerNavItem(
                label = uiTitleWords("Contact"),
                selected = false,
                icon = Icons.Filled.Email,
                onClick = onContact,
            )
            val onPrivacy = remember(portal, scope, drawerState) { { handlePrivacy(portal, scope, drawerState) } }
            MahatetDrawerNavItem(
                label = uiTitleWords("Privacy policy"),
                selected = state.selectedTab == "legal_privacy",
                icon = Icons.Filled.Lock,
                onClick = onPrivacy,
            )
            val onTerms = remember(portal, scope, drawerState) { { handleTerms(portal, scope, drawerState) } }
            MahatetDrawerNavItem(
                label = uiTitleWords("Terms and conditions"),
                selected = state.selectedTab == "legal_terms",
                icon = Icons.Filled.Article,
                onClick = onTerms,
            )
            val onRefund = remember(portal, scope, drawerState) { { handleRefund(portal, scope, drawerState) } }
            MahatetDrawerNavItem(
                label = uiTitleWords("Refund policy"),
                selected = false,
                icon = Icons.Filled.ReceiptLong,
                onClick = onRefund,
            )
            val onDisclaimer =
                remember(portal, scope, drawerState) { { handleDisclaimer(portal, scope, drawerState) } }
            MahatetDrawerNavItem(
                label = uiTitleWords("Disclaimer"),
                selected = false,
                icon = Icons.Filled.Info,
                onClick = onDisclaimer,
            )

            // Leaves a gap after the last item so it does not end flush against the footer divider
            // when scrolled to the bottom.
            Spacer(modifier = Modifier.height(12.dp))
        }
        // Kept outside the scrolling column, so the footer stays visible whatever the scroll
        // position.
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
                // The footer is the only consumer of onPendingPaperPurchaseChange and onLogout in
                // this drawer. It gets the same scope and drawerState as the items.
                drawerFooterContent(
                    onPendingPaperPurchaseChange = onPendingPaperPurchaseChange,
                    onLogout = onLogout,
                    scope = scope,
                    drawerState = drawerState,
                )
            }
        }
    }
}
