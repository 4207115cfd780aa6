/*
 * UI tests of the student portal through MainActivity under Robolectric. Each test calls
 * TestBackend.prepare itself, launches the activity (optionally with an ACTION_VIEW deep link) and
 * logs in through the card. Expected values are fetched from the same APIs and formatting helpers
 * the app uses, so assertions follow the backend's data. Other tests drive connectivity through
 * the shadow ConnectivityManager, hold the backend's store lock to stall requests, and start a
 * second session to force a logout.
 */
package com.talvano.app.student

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.talvano.app.MainActivity
import com.talvano.app.TestBackend
import com.talvano.app.data.SessionManager
import com.talvano.app.data.StudentExamRepository
import com.talvano.app.network.NetworkModule
import com.talvano.app.network.model.LoginRequest
import com.talvano.app.network.model.RegisterRequest
import com.talvano.app.ui.common.MahatetExamSchedule
import com.talvano.app.ui.common.displayTitleCase
import com.talvano.stub.backend.StubBackend
import kotlinx.coroutines.runBlocking
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The student portal through MainActivity against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StudentPortalTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private var scenario: ActivityScenario<MainActivity>? = null
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @After
    fun close() {
        scenario?.close()
    }

    private fun launch(link: String? = null) {
        val intent = Intent(context, MainActivity::class.java)
        // setAction returns the intent, so its data is set on the same object.
        link?.let { intent.setAction(Intent.ACTION_VIEW).data = Uri.parse(it) }
        scenario = ActivityScenario.launch(intent)
    }

    /**
     * Waits at most 10 s, less than StoreTest allows.
     */
    private fun waitFor(matcher: SemanticsMatcher) =
        compose.waitUntil(10_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    private fun waitFor(text: String) = waitFor(hasText(text, substring = true, ignoreCase = true))
    /**
     * Waits until no node shows the text; fails on timeout.
     */
    private fun gone(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text, substring = true, ignoreCase = true)).fetchSemanticsNodes().isEmpty()
    }

    /** Logs in through the card and waits for the dashboard's data; closes the offer popup. */
    private fun login(email: String = TestBackend.STUDENT, password: String = TestBackend.STUDENT_PASSWORD) {
        waitFor("Sign in")
        compose.onNodeWithText("Email").performScrollTo().performTextInput(email)
        compose.onNodeWithText("Password").performScrollTo().performTextInput(password)
        compose.onNodeWithText("Login").performScrollTo().performClick()
        waitFor("days to go")
        waitFor("Festive offer")
        compose.onNodeWithText("✕").performClick()
        gone("Festive offer")
    }

    private fun repo() = StudentExamRepository(NetworkModule.studentApiService(SessionManager.get(context).token()!!))
    /**
     * The scrollable container holding the countdown; used as the swipe target and to confirm a
     * return to the dashboard.
     */
    private fun dashboard() = hasScrollAction() and hasAnyDescendant(hasText("days to go", substring = true))
    /**
     * Goes through the activity's OnBackPressedDispatcher, the same path a system back gesture
     * takes.
     */
    private fun back() = scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun dashboardShowsNameExamsPapersSeriesAndTheExamDateCountdown() {
        TestBackend.prepare()
        launch()
        login()
        // exam_date may be null; it is passed unchanged to the same schedule helpers the dashboard
        // uses.
        val date = runBlocking { NetworkModule.catalogApiService.mahatetExam() }.data?.exam_date
        val exams = runBlocking { repo().myExams() }.getOrThrow()
        val papers = runBlocking { repo().mySubscriptionPapers() }.getOrThrow().items
        // Every exam, paper and series name the student's APIs return must appear on the
        // dashboard.
        val series = runBlocking { repo().myExamSeries() }.getOrThrow().items
        waitFor("Asha Student")
        waitFor("${MahatetExamSchedule.daysRemainingFromToday(date)} days to go")
        waitFor(MahatetExamSchedule.formatExamChipDate(date))
        (exams.map { it.name } + papers.map { it.name } + series.map { it.name }).forEach { waitFor(displayTitleCase(it)) }
    }

    @Test
    fun pullToRefreshReloadsTheDashboard() {
        // A new student, so the owned-series count and the trial chosen below are known in
        // advance.
        val email = "pull${System.nanoTime()}@example.com"
        TestBackend.prepare()
        runBlocking { NetworkModule.authApiService.register(RegisterRequest("Pull Student", email, null, "Pull@12345", "Pull@12345")) }
        launch()
        login(email, "Pull@12345")
        // The tile must hold "My Exams" and a text exactly equal to the count, because hasText is
        // exact by default.
        val owned = runBlocking { repo().myExamSeries() }.getOrThrow().items.count { it.hasSeriesAccess }
        waitFor(hasText("My Exams") and hasText("$owned"))
        // A trial started outside the app shows up only after the dashboard is reloaded.
        val trial = runBlocking { repo().myExamSeries() }.getOrThrow().items.first { !it.hasSeriesAccess && it.trial_available }
        runBlocking { NetworkModule.studentApiService(SessionManager.get(context).token()!!).startExamSeriesTrial(trial.id) }
        // Swiping down on the dashboard triggers pull-to-refresh.
        compose.onNode(dashboard()).performTouchInput { swipeDown() }
        waitFor(hasText("My Exams") and hasText("${owned + 1}"))
    }

    @Test
    fun drawerAndBottomBarOpenTheirTabsAndSystemBackReturns() {
        TestBackend.prepare()
        launch()
        login()
        compose.onNodeWithContentDescription("Open menu").performClick()
        compose.onNodeWithText("My payments", ignoreCase = true).performScrollTo().performClick()
        waitFor("Exam purchases and subscription paper payments.")
        back()
        gone("Exam purchases and subscription paper payments.")
        waitFor(dashboard())
        compose.onNodeWithText("Scores").performClick()
        waitFor("Scores and recent attempts")
        back()
        gone("Scores and recent attempts")
        waitFor(dashboard())
    }

    @Test
    fun aTabLeftBeforeItsReloadReturnsShowsNoError() {
        val backend = TestBackend.prepare()
        launch()
        login()
        // While the stand-in's state is locked every request waits, so the Exams reload is still
        // running when Scores is tapped and cancels it.
        val locked = CountDownLatch(1)
        val release = CountDownLatch(1)
        // The thread holds the store lock until release opens; waiting on locked makes sure the
        // lock is held before the taps.
        thread { synchronized(backend.store) { locked.countDown(); release.await() } }
        locked.await()
        try {
            compose.onNodeWithText("Tests").performClick()
            compose.onNodeWithText("Scores").performClick()
            compose.waitForIdle()
            // Zero nodes may contain this cancellation text, so a cancelled reload must not
            // surface as an error.
            compose.onAllNodes(hasText("left the composition", substring = true)).assertCountEquals(0)
        } finally {
            // In finally so the backend is never left blocked after a failed assertion.
            release.countDown()
        }
        // Once released, the Scores tab finishes loading.
        waitFor("Scores and recent attempts")
    }

    @Test
    fun offlineShowsTheOfflineStateAndReconnectRefreshes() {
        TestBackend.prepare()
        launch()
        login()
        val cm = context.getSystemService(ConnectivityManager::class.java)!!
        val shadow = shadowOf(cm)
        // The shadow must report an active network; !! fails the test otherwise.
        val network = cm.activeNetwork!!
        val info = cm.activeNetworkInfo
        // As on a device, the lost network still reads as the active one while onLost runs.
        shadow.networkCallbacks.forEach { it.onLost(network) }
        shadow.setActiveNetworkInfo(null)
        waitFor("Check connectivity")
        // Network info is restored before onAvailable, so the app sees a connection when it
        // refreshes.
        shadow.setActiveNetworkInfo(info)
        shadow.networkCallbacks.forEach { it.onAvailable(network) }
        gone("Check connectivity")
        waitFor("Back online — your data has been refreshed.")
    }

    @Test
    fun aSecondLoginElsewhereLogsThisStudentOut() {
        TestBackend.prepare()
        launch()
        login()
        // A second login for the same student through the API; the next request from this session
        // is rejected.
        runBlocking { NetworkModule.authApiService.login(LoginRequest(TestBackend.STUDENT, TestBackend.STUDENT_PASSWORD)) }
        compose.onNode(dashboard()).performTouchInput { swipeDown() }
        waitFor("Sign in")
        // The toast text must equal StubBackend.MULTI_LOGIN.
        assertEquals(StubBackend.MULTI_LOGIN, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPortalDeepLinkOpensItsTab() {
        TestBackend.prepare()
        // A link to the leaderboard; after login the app must open that tab instead of the
        // dashboard, while the menu button shows the portal shell.
        launch("https://studyhub.example/leaderboard")
        waitFor("Sign in")
        compose.onNodeWithText("Email").performScrollTo().performTextInput(TestBackend.STUDENT)
        compose.onNodeWithText("Password").performScrollTo().performTextInput(TestBackend.STUDENT_PASSWORD)
        compose.onNodeWithText("Login").performScrollTo().performClick()
        waitFor(" on board")
        compose.onNode(hasContentDescription("Open menu")).assertExists()
    }
}
