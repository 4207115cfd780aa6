package com.talvano.app.ui.student

import androidx.compose.material3.DrawerState
import com.talvano.app.network.model.ExamSeriesRow
import com.talvano.app.ui.shell.PortalDeepLink
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Callbacks the student screen hands to its drawer, tabs and exam controls.
// Each one moves the portal to another tab, starts or buys an exam, or
// launches a coroutine on the screen's scope.
internal class StudentAreaActions(
    private val scope: CoroutineScope,
    private val portal: StudentPortalViewModel,
    private val drawerState: DrawerState,
) {
    /**
     * close() suspends while the drawer animates, so it runs in a coroutine on the screen's scope.
     */
    val closeDrawer: () -> Unit = {
        scope.launch { drawerState.close() }
    }

    /**
     * Each call launches a new coroutine, so repeated taps can run reloads side by side.
     */
    val reload: () -> Unit = {
        scope.launch { reloadAll(portal) }
    }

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

    val beginExam: (Long) -> Unit = { portal.beginExam(it) }
    val resumeExam: (Long) -> Unit = { portal.beginExam(it, true) }
    val openExamPayment: (Long) -> Unit = { id -> portal.openExamPayment(id) }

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
     * A null id gives a callback that does nothing, so the button can be wired before the series
     * id is known.
     */
    fun buySeries(sid: Long?): () -> Unit = {
        if (sid != null) {
            portal.requestDummyExamSeriesPurchase(sid)
        }
    }

    /**
     * The resolved tab either switches the portal to a tab or opens an in-app web page with a path
     * and title. Which one happens is decided by PortalDeepLink.
     */
    val openDeepLinkTab: (String) -> Unit = { tab ->
        PortalDeepLink.dispatchResolvedTab(
            tab,
            { portal.applyNavigation(it) },
            { path, title -> portal.openInAppWebPage(path, title) },
        )
    }

    /**
     * The load is tied to the screen's scope and is cancelled along with it.
     */
    val changeAnalyticsPeriod: (String) -> Unit = { period ->
        scope.launch { portal.loadAnalytics(period) }
    }

    val changeLeaderboardPeriod: (String) -> Unit = { period ->
        scope.launch { portal.loadLeaderboard(period) }
    }
}
