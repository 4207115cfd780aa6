/*
 * Drives the student app end to end under Robolectric, checking its reports, offers, content
 * pages, in-app web page and profile. Each test prepares the backend with TestBackend.prepare,
 * launches MainActivity through an ActivityScenario, logs in through the sign-in card, then moves
 * by the drawer or the profile button. The screens are compared against what the same backend
 * returns through the API repositories. UI waits poll the semantics tree with case-insensitive
 * substring matching: up to 60 s for text to appear and 10 s for it to disappear. Tests that
 * change an account use a fresh student with a nanosecond-stamped email, so the seeded users stay
 * untouched.
 */
package com.talvano.app.content

import android.content.Context
import android.content.Intent
import android.webkit.WebView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.talvano.app.MainActivity
import com.talvano.app.TestBackend
import com.talvano.app.data.SessionManager
import com.talvano.app.data.StudentExamRepository
import com.talvano.app.data.exam.ExamAnswerDraftStore
import com.talvano.app.network.NetworkModule
import com.talvano.app.network.model.LoginRequest
import com.talvano.app.network.model.RegisterRequest
import com.talvano.app.ui.legal.CracktetLegalContent
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Reports, offers, content pages, the in-app web page and the profile, through MainActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StudentContentTest {
    /**
     * The empty rule attaches to whatever activity the scenario launches, so nodes can be queried
     * only after launch().
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * Nullable because each test launches the activity itself; a test may relaunch it to restart
     * the app with the persisted session.
     */
    private var scenario: ActivityScenario<MainActivity>? = null
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @After
    fun close() {
        scenario?.close()
    }

    private fun launch() {
        // Closing first keeps a single live MainActivity for the compose rule to inspect, and a
        // relaunch restores the saved session instead of showing the sign-in card.
        scenario?.close()
        scenario = ActivityScenario.launch(Intent(context, MainActivity::class.java))
    }

    /**
     * Polls until at least one node matches; after 60 000 ms waitUntil throws and the test fails.
     */
    private fun waitFor(matcher: SemanticsMatcher) =
        compose.waitUntil(60_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Substring and case-insensitive, so "days to go" also matches a longer countdown line that
     * contains it.
     */
    private fun text(t: String) = hasText(t, substring = true, ignoreCase = true)
    private fun waitFor(t: String) = waitFor(text(t))
    /**
     * The inverse of waitFor with a 10 s limit, used to wait out toasts and popups before touching
     * what they cover.
     */
    private fun gone(t: String) = compose.waitUntil(10_000) { compose.onAllNodes(text(t)).fetchSemanticsNodes().isEmpty() }

    /**
     * Taps [node] (already scrolled to) and waits for the toast [message]: the clock is stepped
     * frame by frame, since an idle wait would run the toast's 5 s auto-clear at once.
     */
    private fun tapForToast(node: SemanticsNodeInteraction, message: String) {
        compose.mainClock.autoAdvance = false
        try {
            node.performClick()
            compose.waitUntil(10_000) { compose.mainClock.advanceTimeByFrame(); compose.onAllNodes(text(message)).fetchSemanticsNodes().isNotEmpty() }
        } finally {
            // Restoring autoAdvance in finally keeps the clock running for later waits, even when
            // the toast never shows and waitUntil throws.
            compose.mainClock.autoAdvance = true
        }
    }

    /**
     * Goes through the dispatcher on the main thread, so the app's back handlers see it as a
     * system back press.
     */
    private fun back() = scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
    /**
     * The dashboard is recognised as a scrollable container holding the countdown text, not by
     * that text alone.
     */
    private fun dashboard() = waitFor(hasScrollAction() and hasAnyDescendant(text("days to go")))
    /**
     * Uses the token the app saved at login; the !! throws if this is called before any login.
     */
    private fun repo() = StudentExamRepository(NetworkModule.studentApiService(SessionManager.get(context).token()!!))

    /** Registers a student no other test knows; returns the email (password [PASSWORD]). */
    private fun freshStudent(): String = "content${System.nanoTime()}@example.com".also {
        // Only the account's existence matters here, so the register response is ignored.
        runBlocking { NetworkModule.authApiService.register(RegisterRequest("Content Student", it, null, PASSWORD, PASSWORD)) }
    }

    /** Logs in through the card; waits for the dashboard and closes the offer popup. */
    private fun login(email: String, password: String = PASSWORD) {
        waitFor("Sign in")
        compose.onNodeWithText("Email").performScrollTo().performTextInput(email)
        compose.onNodeWithText("Password").performScrollTo().performTextInput(password)
        compose.onNodeWithText("Login").performScrollTo().performClick()
        dashboard()
        // After this login the offer popup shows; closing it and waiting until it is gone keeps it
        // from covering the drawer.
        waitFor("Festive offer")
        compose.onNodeWithText("✕").performClick()
        gone("Festive offer")
    }

    /**
     * Requiring the Tab role picks the drawer entry over any heading or card with the same label;
     * performScrollTo reaches entries lower in the drawer.
     */
    private fun drawer(item: String) {
        compose.onNodeWithContentDescription("Open menu").performClick()
        compose.onNode(hasText(item, ignoreCase = true) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))
            .performScrollTo().performClick()
    }

    /** A node of the profile screen (the drawer holds some of the same labels). */
    private fun profile(t: String) = compose.onNode(
        hasClickAction() and text(t) and hasAnyAncestor(hasScrollAction() and hasAnyDescendant(text("Save profile"))),
    ).performScrollTo()

    /**
     * The clickable node described as "Profile" opens the screen, and "Save profile" appears only
     * once that screen is shown.
     */
    private fun openProfile() {
        compose.onNode(hasContentDescription("Profile") and hasClickAction()).performClick()
        waitFor("Save profile")
    }

    @Test
    fun leaderboardRanksTheAttemptsMarksYouAndAPeriodChangeReloads() {
        TestBackend.prepare()
        launch()
        login(VIKRAM, VIKRAM_PASSWORD)
        // Fetches the same "overall" board the screen shows first, giving the expected rows and
        // the student's rank.
        val board = runBlocking { repo().myLeaderboard("overall") }.getOrThrow()
        val me = board.rows.first { it.is_you }
        drawer("Leaderboard")
        waitFor("Your rank #${board.your_rank}")
        assertEquals(me.rank, board.your_rank)
        // Each row ranked at or above the student is scrolled to, with name and rank required in
        // the same item; performScrollToNode fails when no item matches.
        board.rows.takeWhile { it.rank <= me.rank }.forEach {
            compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasAnyChild(hasText(it.student_name)) and hasAnyChild(hasText("${it.rank}")))
        }
        // The "You" tag must sit in the row that also holds the logged-in student's name.
        compose.onNode(hasText("You") and hasAnyAncestor(hasAnyChild(hasText("Vikram Jadhav")))).assertExists()
        // Vikram's attempts are older than 30 days.
        compose.onNodeWithText("30 days", ignoreCase = true).performScrollTo().performClick()
        // The 30-day board reloads without this student's older attempts, so no row carries the
        // "You" tag.
        waitFor("Not ranked yet")
        compose.onNode(hasText("You")).assertDoesNotExist()
    }

    @Test
    fun performanceReportShowsTheStudentsAttempts() {
        TestBackend.prepare()
        launch()
        login(VIKRAM, VIKRAM_PASSWORD)
        // At least two attempts must exist for this seeded account, so that the list check below
        // means something.
        val attempts = runBlocking { repo().myAnalyticsReport() }.getOrThrow().examAttemptsOrEmpty()
        assertTrue(attempts.size >= 2)
        drawer("Reports")
        waitFor("Preparation score")
        // Each attempt's exam name and submitted label must share one lazy-list row.
        attempts.forEach { compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasAnyChild(hasText(it.exam_name)) and hasAnyChild(hasText(it.submitted_label))) }
    }

    @Test
    fun offersListThePromotionsOpenTheirTabAndThePopupShowsOnce() {
        TestBackend.prepare()
        launch()
        login(TestBackend.STUDENT, TestBackend.STUDENT_PASSWORD)
        drawer("Offers & notices")
        waitFor("Paper I at 40% off")
        waitFor("New mock test every Sunday")
        // This promotion title must not be listed among the offers.
        compose.onNode(text("Diwali offer")).assertDoesNotExist()
        // The details button opens the tab of the offers, recognised by its day-pack plan text.
        compose.onNodeWithText("View details", ignoreCase = true).performClick()
        waitFor("-day pack")
        // Dismissed once: a relaunch restores the session without the popup.
        launch()
        dashboard()
        waitFor("Paper I (Classes 1-5)")
        // waitForIdle lets a pending popup compose first, so its absence is not asserted too
        // early.
        compose.waitForIdle()
        compose.onNode(text("Festive offer")).assertDoesNotExist()
    }

    @Test
    fun examUpdatesListTheBackendsNoticesAndALinkOpensTheInAppWebPage() {
        TestBackend.prepare()
        launch()
        login(TestBackend.STUDENT, TestBackend.STUDENT_PASSWORD)
        // Only notices with a non-blank title are expected on screen.
        val notices = runBlocking { NetworkModule.catalogApiService.mahatetNotices() }.data.filter { !it.title.isNullOrBlank() }
        drawer("Exam updates")
        // The updates list is found by its scroll action and a known heading, and each notice
        // title must be reachable by scrolling it.
        val list = compose.onNode(hasScrollAction() and hasAnyDescendant(text("MAHATET 2026")))
        notices.forEach { list.performScrollToNode(hasText(it.title!!)) }
        compose.onNodeWithText("Syllabus for Paper I and II").performClick()
        waitFor("Exam update")
        // The one-slot array lets the onActivity lambda, which runs on the main thread, hand the
        // WebView back to the test.
        val web = arrayOfNulls<WebView>(1)
        // single() fails unless the activity's view tree holds exactly one WebView.
        scenario!!.onActivity { a -> web[0] = a.window.decorView.webViews().single() }
        // The shadow records the last URL the WebView was asked to load, so the link is checked
        // without any network.
        assertEquals("https://www.studyhub.example/mahatet/notices/mahatet-2026-syllabus", shadowOf(web[0]).lastLoadedUrl)
        compose.onNode(hasContentDescription("Back") and hasClickAction()).performClick()
        dashboard()
    }

    @Test
    fun faqAboutSyllabusPrivacyAndTermsOpenAndGoBack() {
        TestBackend.prepare()
        launch()
        login(TestBackend.STUDENT, TestBackend.STUDENT_PASSWORD)
        drawer("FAQ")
        waitFor("Help centre")
        back()
        dashboard()
        drawer("About StudyPortal")
        waitFor("What you get")
        listOf("TET Paper I" to "Classes 1–5 syllabus", "TET Paper II" to "Classes 6–8 syllabus").forEach { (tile, page) ->
            compose.onNode(hasClickAction() and hasText(tile)).performClick()
            // Waiting for the about screen to leave first proves the tile navigated, before the
            // syllabus text is looked for.
            gone("What you get")
            waitFor(page)
            back()
            waitFor("What you get")
        }
        back()
        dashboard()
        // The headlines come from CracktetLegalContent, so the check follows the app's own text.
        listOf("Privacy policy" to CracktetLegalContent.privacyHeadline, "Terms and conditions" to CracktetLegalContent.termsHeadline)
            .forEach { (item, headline) ->
                drawer(item)
                waitFor(headline)
                // The legal pages are left by their on-screen Back button rather than by system
                // back.
                compose.onNode(hasContentDescription("Back") and hasClickAction()).performClick()
                dashboard()
            }
    }

    @Test
    fun profileEditsAreSavedAndShownAfterReload() {
        TestBackend.prepare()
        val email = freshStudent()
        launch()
        login(email)
        openProfile()
        compose.onNodeWithText("Name").performTextReplacement("Edited Student")
        compose.onNodeWithText("Address").performTextReplacement("Nashik, Maharashtra")
        compose.onNodeWithText("Mobile").performTextReplacement("9876512345")
        // The profile matcher keeps the tap off the drawer's same-named label.
        tapForToast(profile("Save profile"), "Profile updated in database.")
        // After a relaunch, the dashboard name and the profile fields show values reloaded from
        // the backend, and the API confirms the address.
        launch()
        dashboard()
        waitFor("Edited Student")
        openProfile()
        waitFor("Nashik, Maharashtra")
        waitFor("9876512345")
        assertEquals("Nashik, Maharashtra", runBlocking { repo().myProfile() }.getOrThrow().address)
    }

    @Test
    fun aWrongCurrentPasswordIsRefusedAndTheRightOneChangesIt() {
        TestBackend.prepare()
        val email = freshStudent()
        launch()
        login(email)
        openProfile()
        compose.onNodeWithText("Current password").performTextInput("Wrong@1234")
        compose.onNodeWithText("New password").performTextInput("Changed@123")
        compose.onNodeWithText("Confirm new password").performTextInput("Changed@123")
        tapForToast(profile("Update password"), "The current password is incorrect.")
        // The first toast is waited out before the field is retyped and the button tapped again.
        gone("The current password is incorrect.")
        compose.onNodeWithText("Current password").performTextReplacement(PASSWORD)
        tapForToast(profile("Update password"), "Password updated.")
        // runCatching turns the refused old-password login into a failure result; the plain call
        // below throws, failing the test, if the new password is refused.
        assertTrue(runCatching { runBlocking { NetworkModule.authApiService.login(LoginRequest(email, PASSWORD)) } }.isFailure)
        runBlocking { NetworkModule.authApiService.login(LoginRequest(email, "Changed@123")) }
    }

    @Test
    fun deleteAccountRefusesAWrongPasswordAndWithTheRightOneLogsOutForGood() {
        TestBackend.prepare()
        val email = freshStudent()
        launch()
        login(email)
        openProfile()
        // performTextReplacement lets the second call overwrite the wrong password; the tap opens
        // a dialog whose clickable "Delete" confirms.
        fun delete(password: String, outcome: String) {
            compose.onNodeWithText("Password").performScrollTo().performTextReplacement(password)
            profile("Delete account").performClick()
            waitFor(hasText("Delete") and hasClickAction())
            tapForToast(compose.onNodeWithText("Delete"), outcome)
        }
        delete("Wrong@1234", "The password is incorrect.")
        // The toast covers the lower part of the profile until it clears.
        gone("The password is incorrect.")
        // Success shows as the sign-in card returning, so that text stands in as the awaited
        // outcome.
        delete(PASSWORD, "Sign in")
        assertTrue(runCatching { runBlocking { NetworkModule.authApiService.login(LoginRequest(email, PASSWORD)) } }.isFailure)
    }

    @Test
    fun resetAppDataLogsOutAndClearsDrafts() {
        TestBackend.prepare()
        val email = freshStudent()
        // A draft holding one answer for exam 101 is written before launch, so the reset has
        // something to clear.
        val drafts = ExamAnswerDraftStore(context)
        drafts.save(101, mapOf(1011L to "A"), 0, 300, listOf(1011L, 1012L))
        launch()
        login(email)
        drawer("Reset app data")
        // The drawer entry leads to the profile, whose reset button opens a confirmation dialog.
        profile("Reset app data").performClick()
        compose.onNodeWithText("Reset").performClick()
        waitFor("Sign in")
        assertTrue(drafts.draftExamIds().isEmpty())
        assertEquals(null, SessionManager.get(context).token())
    }

    /**
     * Walks the view tree depth-first: a WebView yields itself, a ViewGroup the WebViews of its
     * children, and any other view nothing.
     */
    private fun android.view.View.webViews(): List<WebView> =
        if (this is WebView) listOf(this)
        else (this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).webViews() } }.orEmpty()

    /**
     * Credentials of a seeded account; PASSWORD is the one every fresh student is registered with.
     */
    private companion object {
        const val PASSWORD = "Content@123"
        const val VIKRAM = "vikram@example.com"
        const val VIKRAM_PASSWORD = "Vikram@1234"
    }
}
