/*
 * Drives the admin portal through MainActivity after a real login as the seeded admin, and checks
 * every figure against values read from the backend's store. stand reads the store under its lock
 * through the same report functions the backend answers with. at digs into the nested results, and
 * fig formats numbers the way the tests search for them. waitFor polls the Compose tree for up to
 * ten seconds, so each check waits out network loads. One test instead builds the view model
 * directly with a delayed API to check how late answers are handled.
 */
package com.talvano.app.admin

import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ActivityScenario
import com.talvano.app.MainActivity
import com.talvano.app.TestBackend
import com.talvano.app.data.AdminReportsRepository
import com.talvano.app.network.AdminApiService
import com.talvano.app.network.NetworkModule
import com.talvano.app.network.model.LoginRequest
import com.talvano.app.network.model.RegisterRequest
import com.talvano.app.ui.admin.AdminPortalDestination
import com.talvano.app.ui.admin.AdminPortalViewModel
import com.talvano.app.ui.common.uiTitleWords
import com.talvano.stub.backend.J
import com.talvano.stub.backend.StubBackend
import com.talvano.stub.backend.adminAccuracy
import com.talvano.stub.backend.adminActivity
import com.talvano.stub.backend.adminOverview
import com.talvano.stub.backend.adminPayments
import com.talvano.stub.backend.adminRegistrations
import com.talvano.stub.backend.adminTests
import com.talvano.stub.backend.risk
import com.talvano.stub.backend.topStudents
import com.talvano.stub.backend.window
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The admin portal through MainActivity, logged in through the login card as the seeded admin, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AdminPortalTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * Stays null in tests that never launch the activity, so close does nothing for them.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    companion object {
        /**
         * A getter, so the first use starts the shared backend lazily.
         */
        val backend: StubBackend get() = TestBackend.backend
    }

    @After
    fun close() {
        scenario?.close()
    }

    /** Starts MainActivity on the login card and logs in through it. */
    private fun logIn(email: String = TestBackend.ADMIN, password: String = TestBackend.ADMIN_PASSWORD) {
        // Resets the session and sets the backend URL before the activity reads them.
        TestBackend.prepare()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor(hasText("Sign in"))
        compose.onNodeWithText("Email").performScrollTo().performTextInput(email)
        compose.onNodeWithText("Password").performScrollTo().performTextInput(password)
        compose.onNodeWithText("Login").performScrollTo().performClick()
    }

    /**
     * Runs the report while holding the store's monitor, so server threads cannot change the store
     * halfway through the read.
     */
    private fun <T> stand(report: com.talvano.stub.backend.Store.() -> T): T = synchronized(backend.store) { backend.store.report() }

    @Suppress("UNCHECKED_CAST")
    private fun J.at(vararg path: String): Any? = path.fold(this as Any?) { v, k -> (v as J?)?.get(k) }

    /**
     * Uses grouping and at most two decimals in the US locale, so 1234.5 becomes "1,234.5" and
     * 12.0 becomes "12". A null value fails the cast.
     */
    private fun fig(v: Any?) = DecimalFormat("#,##0.##", DecimalFormatSymbols(Locale.US)).format((v as Number).toDouble())

    /**
     * Throws if nothing matches within ten seconds.
     */
    private fun waitFor(matcher: SemanticsMatcher) =
        compose.waitUntil(10_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Needs one node whose text holds both the title and the figure.
     */
    private fun card(title: String, figure: String) = waitFor(hasText(title) and hasText(figure))

    @Test
    fun overviewShowsTheStandInCountsForTheDefaultPeriod() {
        // Expected figures are read before login, for the portal's default 30-day period.
        val o = stand { adminOverview("30d") }
        logIn()
        card("Total Students", fig(o.at("kpis", "total_students", "value")))
        card("Tests Attempted Today", fig(o.at("kpis", "tests_attempted_today", "value")))
        // The stand-in's payments count and revenue reach the overview through its insights.
        waitFor(hasText((o["insights"] as List<*>).first { "payment(s)" in it.toString() }.toString()))
    }

    @Test
    fun eachReportOpensFromTheDrawerAndTheBottomBarWithItsFigures() {
        // Each label is both the bottom-bar content description and the drawer item's text. Each
        // matcher pairs the report's heading with one figure from the store.
        val reports = listOf(
            "Payments" to (hasText("Payments") and hasText(fig(stand { adminPayments("30d") }.at("summary", "count", "value")))),
            "Registrations" to (hasText("New Students") and hasText(fig(stand { adminRegistrations("30d") }.at("summary", "new_users", "value")))),
            "Activity" to (hasText("Monthly Active") and hasText(fig(stand { adminActivity("30d") }["mau"]))),
            "Tests" to (hasText("Tests Completed") and hasText(fig(stand { adminTests("30d") }["tests_completed"]))),
            "Accuracy" to (hasText("Overall Accuracy") and hasText(fig(stand { adminAccuracy("30d") }["overall_accuracy_pct"]) + "%")),
            "Risk" to hasText("• " + (stand { risk(window("30d", "30d")) }.first()["recommendations"] as List<*>).first()),
            "Top Students" to hasText("#1 " + stand { topStudents(window("30d", "30d")) }.first()["name"], substring = true),
        )
        logIn()
        card("Total Students", fig(stand { adminOverview("30d") }.at("kpis", "total_students", "value")))
        // A report is shown once the overview's cards are gone and the report's figures are there.
        val shows = { figures: SemanticsMatcher ->
            compose.waitUntil(10_000) {
                // Requiring the overview to be gone keeps a matching figure on the overview from
                // passing the check too early.
                compose.onAllNodes(hasText("Total Students")).fetchSemanticsNodes().isEmpty() &&
                    compose.onAllNodes(figures).fetchSemanticsNodes().isNotEmpty()
            }
        }
        reports.forEach { (label, figures) ->
            compose.onNodeWithContentDescription(label).performScrollTo().performClick()
            shows(figures)
            // The test returns to the overview between routes, so each report is reached from the
            // same starting screen.
            compose.onNodeWithContentDescription("Overview").performScrollTo().performClick()
            waitFor(hasText("Total Students"))
            compose.onNodeWithContentDescription("Open menu").performClick()
            // The drawer item has the label as text and is clickable, but lacks the same content
            // description, which rules out the bottom-bar item.
            compose.onNode(hasText(label) and hasClickAction() and hasContentDescription(label).not()).performClick()
            shows(figures)
        }
    }

    @Test
    fun aPeriodChangeReloadsWithOtherFigures() {
        val before = fig(stand { adminOverview("30d") }.at("kpis", "total_students", "previous"))
        val after = fig(stand { adminOverview("7d") }.at("kpis", "total_students", "previous"))
        // Guards the test itself: if both periods gave the same figure, a missing reload would go
        // unnoticed.
        assertNotEquals(before, after)
        logIn()
        card("Total Students", "Previous $before")
        // Tapping the 7-day chip should reload the overview for that period.
        compose.onNodeWithText("7 days").performClick()
        card("Total Students", "Previous $after")
    }

    @Test
    fun aReportThatAnswersAfterThePeriodChangedDoesNotReplaceTheNewPeriods() {
        // No activity here; prepare only sets up the session and backend.
        TestBackend.prepare()
        // Logs in through the API to get a token, and the !! fails the test if none is returned.
        val api = NetworkModule.adminApiService(
            runBlocking { NetworkModule.authApiService.login(LoginRequest(TestBackend.ADMIN, TestBackend.ADMIN_PASSWORD)) }.token!!
        )
        val thirtyDaysAnswers = CompletableDeferred<Unit>()
        // The 30-day payments report answers only once the test lets it, after the period changed.
        val viewModel = AdminPortalViewModel(AdminReportsRepository(object : AdminApiService by api {
            override suspend fun payments(period: String) = api.payments(period).also { if (period == "30d") thirtyDaysAnswers.await() }
        }))
        // No activity runs here, so the main looper, where the view model's calls resume, is run by hand.
        val until = { done: () -> Boolean -> compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); done() } }
        until { viewModel.uiState.overview != null }
        // Moving to Payments and then switching to seven days leaves the 30-day payments request
        // held while the 7-day one completes.
        viewModel.navigate(AdminPortalDestination.Payments)
        viewModel.setPeriod("7d")
        until { viewModel.uiState.payments != null }
        val sevenDays = viewModel.uiState.payments
        // Releasing the 30-day answer now makes it arrive after the 7-day one; the assertion
        // checks it did not overwrite the state.
        thirtyDaysAnswers.complete(Unit)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(sevenDays, viewModel.uiState.payments)
    }

    @Test
    fun refreshReloads() {
        logIn()
        // Read after login; the register call below is the only change made to the store before
        // the refresh.
        val total = stand { adminOverview("30d") }.at("kpis", "total_students", "value")
        card("Total Students", fig(total))
        // The nanoTime suffix keeps the email unique on the backend shared by all tests in this
        // JVM.
        runBlocking {
            NetworkModule.authApiService.register(
                RegisterRequest("Refresh Student", "refresh${System.nanoTime()}@example.com", null, "Refresh@1234", "Refresh@1234")
            )
        }
        // A downward swipe on the scrolling container that holds the overview is the refresh
        // gesture.
        compose.onNode(hasScrollAction() and hasAnyDescendant(hasText("Total Students"))).performTouchInput { swipeDown() }
        // For a total of 41, the expected figure is fig(42.0), which is "42".
        card("Total Students", fig((total as Number).toDouble() + 1))
    }

    @Test
    fun aBackendErrorShowsItsToast() {
        logIn()
        waitFor(hasText("Total Students"))
        // A second login of the same admin makes the stand-in refuse the portal's older token.
        runBlocking { NetworkModule.authApiService.login(LoginRequest(TestBackend.ADMIN, TestBackend.ADMIN_PASSWORD)) }
        compose.onNodeWithContentDescription("Payments").performScrollTo().performClick()
        // The portal has to show the backend's refusal message for the Payments request.
        waitFor(hasText(StubBackend.MULTI_LOGIN))
    }

    @Test
    fun logoutAsksForConfirmationAndReturnsToTheLoginCard() {
        logIn()
        waitFor(hasText("Total Students"))
        compose.onNodeWithContentDescription("Logout").performClick()
        // The first tap only opens the confirmation; Cancel must close it and keep the portal.
        compose.onNodeWithText("Are you sure, you want to logout from the app?").assertExists()
        compose.onNodeWithText("Cancel").performClick()
        compose.onNodeWithText("Are you sure, you want to logout from the app?").assertDoesNotExist()
        compose.onNodeWithContentDescription("Logout").performClick()
        // The dialog's Logout button, as opposed to the toolbar icon that has the same content
        // description.
        compose.onNode(hasText("Logout") and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        waitFor(hasText("Sign in"))
        // After logout, none of the portal's content may remain.
        compose.onNodeWithText("Total Students").assertDoesNotExist()
    }

    @Test
    fun aStudentAccountNeverReachesTheAdminPortal() {
        logIn(TestBackend.STUDENT, TestBackend.STUDENT_PASSWORD)
        // Text containing "days to go" marks the student's screen.
        waitFor(hasText("days to go", substring = true))
        compose.onNodeWithText("Total Students").assertDoesNotExist()
        // uiTitleWords gives the casing the UI uses for this label.
        compose.onNodeWithText(uiTitleWords("Admin overview")).assertDoesNotExist()
    }
}
