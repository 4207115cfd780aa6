/*
 * Robolectric UI tests that drive MainActivity through its Compose semantics tree. Each test
 * prepares TestBackend, launches the activity, types into fields and clicks buttons found by their
 * visible text, then waits for the text the next screen should show. launch closes any running
 * scenario before starting a new one, so a second call inside a test acts as an app relaunch; the
 * onboarding and session tests use this to check what persists. Every wait polls for up to ten
 * seconds instead of asserting at once, because screens change only after the app finishes
 * background work.
 */
package com.talvano.app.ui.shell

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.talvano.app.MainActivity
import com.talvano.app.TestBackend
import com.talvano.app.network.NetworkModule
import com.talvano.app.network.model.ForgotPasswordRequest
import com.talvano.app.network.model.RegisterRequest
import com.talvano.app.ui.content.CracktetContentData
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    /**
     * An empty rule starts no activity of its own, so each test launches MainActivity itself and
     * can pass a deep-link intent or launch more than once.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * Null until the first launch, so close() and a first launch() are both no-ops on it.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    private fun launch(link: String? = null) {
        scenario?.close()
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        // setAction returns the same Intent, so the URI is set on it. With a link, the activity
        // gets an ACTION_VIEW intent carrying that URI as its data, the way an opened link would
        // arrive.
        link?.let { intent.setAction(Intent.ACTION_VIEW).data = Uri.parse(it) }
        scenario = ActivityScenario.launch(intent)
    }

    @After
    fun close() {
        scenario?.close()
    }

    /**
     * Polls until at least one node has exactly this text, and throws a timeout after 10 000 ms.
     * onAllNodesWithText is used because it accepts zero or many matches without failing.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * onNodeWithText matches the whole text by default, so "Password" finds only that field and
     * not "Confirm password". The node is scrolled into view before it gets input.
     */
    private fun type(label: String, value: String) = compose.onNodeWithText(label).performScrollTo().performTextInput(value)
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /** The student area's dashboard: the student's name and the exam-date countdown. */
    private fun waitForDashboard(name: String) {
        waitFor(name)
        // The countdown text includes a changing number of days, so it is matched as a substring
        // rather than as exact text.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("days to go", substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun login(email: String, password: String) {
        // Waits for the card to appear so the Email and Password fields exist before anything is
        // typed.
        waitFor("Sign in")
        type("Email", email)
        type("Password", password)
        click("Login")
    }

    @Test
    fun firstLaunchShowsOnboardingThenTheLoginCard() {
        TestBackend.prepare(onboarded = false)
        launch()
        // On a first launch, onboarding shows the title of the first guest feature.
        waitFor(CracktetContentData.guestFeatures.first().title)
        click("Skip")
        waitFor("Sign in")
        // The relaunch must open straight on the login card, with no Skip button, which shows that
        // the skip was stored.
        launch()
        waitFor("Sign in")
        compose.onNodeWithText("Skip").assertDoesNotExist()
    }

    @Test
    fun studentLogsIn() {
        TestBackend.prepare()
        launch()
        login("student@example.com", "Student@123")
        waitForDashboard("Asha Student")
    }

    @Test
    fun adminLogsIn() {
        TestBackend.prepare()
        launch()
        login("admin@example.com", "Admin@123")
        waitFor("Total Students")
        waitFor("Portal Admin")
    }

    @Test
    fun wrongPasswordShowsTheServerMessage() {
        TestBackend.prepare()
        launch()
        login("student@example.com", "Wrong@123")
        waitFor("These credentials do not match our records.")
    }

    @Test
    fun emptyPasswordKeepsSubmitDisabled() {
        TestBackend.prepare()
        launch()
        waitFor("Sign in")
        type("Email", "student@example.com")
        // Only the email is filled in, so Login must stay disabled while the password is empty.
        compose.onNodeWithText("Login").assertIsNotEnabled()
    }

    @Test
    fun registerCreatesAStudentAndLogsIn() {
        TestBackend.prepare()
        launch()
        waitFor("Sign in")
        click("Create an account")
        type("Full name", "Meera Joshi")
        // System.nanoTime gives each run a distinct email address.
        type("Email", "meera.${System.nanoTime()}@example.com")
        type("Mobile number", "98765 43210")
        type("Password", "Meera@1234")
        type("Confirm password", "Meera@1234")
        // Finds the form's only toggleable control. onNode fails if there is no match or more than
        // one.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        click("Register")
        waitForDashboard("Meera Joshi")
    }

    @Test
    fun forgotThenResetPasswordThenLoginWithTheNewOne() {
        val backend = TestBackend.prepare()
        launch()
        waitFor("Sign in")
        click("Forgot password?")
        type("Email", "rahul@example.com")
        click("Send reset code")
        waitFor("Reset password")
        // The code is read back from the backend, and !! fails the test if no code was recorded
        // for this email.
        type("6-digit code", backend.lastResetCode("rahul@example.com")!!)
        type("New password", "Rahul@5678")
        type("Confirm password", "Rahul@5678")
        click("Update password")
        waitFor("Your password has been reset. Please log in.")
        // Only the password is typed, so the test expects the reset flow to return to a login form
        // that already holds the email.
        type("Password", "Rahul@5678")
        click("Login")
        waitForDashboard("Rahul Patil")
    }

    @Test
    fun theBackendsResetLinkOpensResetModeAndResetsThePassword() {
        val backend = TestBackend.prepare()
        val email = "link${System.nanoTime()}@example.com"
        // The account and the reset link are created directly through the API, outside the UI.
        // runBlocking makes both calls finish before the token is read.
        runBlocking {
            NetworkModule.authApiService.register(RegisterRequest("Link Student", email, null, "Link@1234", "Link@1234"))
            NetworkModule.authApiService.requestPasswordResetLink(ForgotPasswordRequest(email))
        }
        val token = backend.lastResetToken(email)!!
        launch("https://studyhub.example/reset-password/$token?email=$email")
        waitFor("Reset password")
        // The token and the email from the link must appear on the reset screen before the new
        // password is entered.
        compose.onNodeWithText(token).assertExists()
        compose.onNodeWithText(email).assertExists()
        type("New password", "Link@5678")
        type("Confirm password", "Link@5678")
        click("Update password")
        waitFor("Your password has been reset. Please log in.")
    }

    @Test
    fun relaunchRestoresTheSession() {
        TestBackend.prepare()
        launch()
        login("student@example.com", "Student@123")
        waitForDashboard("Asha Student")
        // The relaunch must reach the dashboard again without logging in.
        launch()
        waitForDashboard("Asha Student")
    }

    @Test
    fun logoutReturnsToTheLoginCard() {
        TestBackend.prepare()
        launch()
        login("student@example.com", "Student@123")
        waitForDashboard("Asha Student")
        compose.onNodeWithContentDescription("Open menu").performClick()
        compose.onNodeWithText("Logout").performClick()
        waitFor("Logged out successfully.")
        compose.onNodeWithText("Sign in").assertExists()
    }
}
