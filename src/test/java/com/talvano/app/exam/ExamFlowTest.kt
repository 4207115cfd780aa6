package com.talvano.app.exam

import android.content.Context
import android.view.WindowManager
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.talvano.app.MainActivity
import com.talvano.app.TestBackend
import com.talvano.app.data.SessionManager
import com.talvano.app.data.StudentExamRepository
import com.talvano.app.network.NetworkModule
import com.talvano.app.network.model.RegisterRequest
import com.talvano.app.ui.common.displayTitleCase
import com.talvano.app.ui.common.formatResultSummary
import com.talvano.stub.backend.StubBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The exam jobs through MainActivity, each as a freshly registered student against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ExamFlowTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private var scenario: ActivityScenario<MainActivity>? = null
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val password = "Exam@12345"

    @After
    fun close() {
        scenario?.close()
    }

    private fun waitFor(matcher: SemanticsMatcher) =
        compose.waitUntil(60_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    private fun waitFor(text: String) = waitFor(hasText(text, substring = true, ignoreCase = true))

    /** Registers a student through the API and returns its email and a repository on its token. */
    private fun register(): Pair<String, StudentExamRepository> {
        val email = "exam${System.nanoTime()}@example.com"
        TestBackend.prepare()
        val token = runBlocking { NetworkModule.authApiService.register(RegisterRequest("Exam Student", email, null, password, password)) }.token!!
        return email to StudentExamRepository(NetworkModule.studentApiService(token))
    }

    /** The repository on the app's own session (the app's login revokes the token [register] got). */
    private fun appRepo() = StudentExamRepository(NetworkModule.studentApiService(SessionManager.get(context).token()!!))

    /** Launches MainActivity, logs in through the card (unless the session is restored) and closes the offer popup. */
    private fun start(email: String? = null) {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        if (email != null) {
            waitFor("Sign in")
            compose.onNodeWithText("Email").performScrollTo().performTextInput(email)
            compose.onNodeWithText("Password").performScrollTo().performTextInput(password)
            compose.onNodeWithText("Login").performScrollTo().performClick()
        }
        waitFor("days to go")
        // The offer popup shows once per id: a restored session has dismissed it already.
        if (email != null) {
            waitFor("Festive offer")
            compose.onNodeWithText("✕").performClick()
        }
    }

    private fun openExamList(tab: String = "Exams", shows: String = "Your mock tests") {
        compose.onNodeWithContentDescription("Open menu").performClick()
        compose.onNode(hasText(tab) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performScrollTo().performClick()
        waitFor(shows)
    }

    private val lazyList = SemanticsMatcher.keyIsDefined(SemanticsActions.ScrollToIndex)

    /** The exam list's card of [name] holding [text]. */
    private fun card(name: String, text: String) = hasParent(lazyList) and
        hasAnyDescendant(hasText(displayTitleCase(name))) and hasAnyDescendant(hasText(text, ignoreCase = true))

    /** Scrolls the list, once the card of [name] shows [text], to that card. */
    private fun scrollToCard(name: String, text: String) =
        compose.waitUntil(60_000) { runCatching { compose.onNode(lazyList).performScrollToNode(card(name, text)) }.isSuccess }

    /** Scrolls the list to the card of [name] and taps or checks its [action] button. */
    private fun action(name: String, action: String) = scrollToCard(name, action)
        .let { compose.onNode(hasText(action, ignoreCase = true) and hasClickAction() and hasAnyAncestor(card(name, action))) }

    /** Opens [name] from the list, reads the instructions and starts it. */
    private fun startExam(name: String) {
        openExamList()
        action(name, "Start exam").performClick()
        waitFor("Exam instructions")
        waitFor("Exam Student")
        compose.onNodeWithText("Start exam", ignoreCase = true).performScrollTo().performClick()
        waitFor("Q 1/")
    }

    /**
     * Starts the app again, takes [name] from its card and submits it unanswered up to its review. On the
     * activity of an earlier submission, Robolectric loses the first tap on each newly shown screen.
     */
    private fun retakeUnanswered(name: String) {
        scenario!!.close()
        start()
        startExam(name)
        compose.onNodeWithText("Submit", ignoreCase = true).performClick()
        waitFor("Not attempted questions")
        compose.onNodeWithText("Yes, submit exam", ignoreCase = true).performClick()
        waitFor("Answer review")
    }

    private fun exam(repo: StudentExamRepository, id: Long) = runBlocking { repo.myExams() }.getOrThrow().first { it.id == id }

    @Test
    fun listShowsFreeLockedAndComingSoonExamsAndALockedOneOffersPayment() {
        val (email, repo) = register()
        val exams = runBlocking { repo.myExams() }.getOrThrow()
        start(email)
        openExamList()
        // The stand-in's access rule: free exams start, paid ones offer payment, empty ones are coming soon.
        exams.forEach {
            val action = when {
                it.coming_soon == true -> "Coming soon"
                it.can_start == true -> "Start exam"
                else -> "Unlock · ₹%.2f".format(it.price!!.toDouble())
            }
            action(it.name, action).assertExists()
        }
        val locked = exams.first { it.can_start != true && it.coming_soon != true }
        action(locked.name, "Unlock · ₹%.2f".format(locked.price!!.toDouble())).performClick()
        waitFor("Pay securely with Razorpay")
        compose.onNodeWithText(displayTitleCase(locked.name)).assertExists()
    }

    @Test
    fun examWithAPassageIsTakenWithThePaletteSubmittedThroughTheSummaryScoredAndReviewed() {
        val (email, repo) = register()
        // The paid reading-comprehension exam is free to this student through its series' trial.
        runBlocking { repo.startExamSeriesTrial(11) }.getOrThrow()
        val exam = exam(repo, 103)
        start(email)
        startExam(exam.name)
        scenario!!.onActivity {
            val flags = it.window.attributes.flags
            assertTrue(flags and WindowManager.LayoutParams.FLAG_SECURE != 0 && flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        }
        waitFor("Passage Set A 1 — Q:1 of 3")
        waitFor("The village school had only two rooms")
        compose.onNodeWithText("Two").performScrollTo().performClick()
        compose.onNodeWithText("4").performClick()
        waitFor("Q 4/4")
        compose.onNodeWithText("going").performScrollTo().performClick()
        compose.onNodeWithText("Submit", ignoreCase = true).performClick()
        waitFor("Submit exam?")
        compose.onNodeWithText("Yes, submit exam", ignoreCase = true).performClick()
        // The review lists every question with the stand-in's answer key.
        waitFor("Answer review")
        val solved = runBlocking { appRepo().examDetail(103) }.getOrThrow()
        compose.onNodeWithText("Correct 1", ignoreCase = true).assertExists()
        compose.onNodeWithText("Wrong 1", ignoreCase = true).assertExists()
        // The "Answer" tag stands on the row of each question's correct option.
        solved.questions.forEachIndexed { i, q ->
            val card = hasParent(lazyList) and hasAnyDescendant(hasText("Question ${i + 1}"))
            compose.onNode(lazyList).performScrollToNode(card)
            fun top(m: SemanticsMatcher) = compose.onNode(m and hasAnyAncestor(card)).fetchSemanticsNode().boundsInRoot.top
            assertEquals(top(hasText(q.optionText(q.correct_option!!)!!)), top(hasText("Answer")), 1f)
        }
        compose.onNode(lazyList).performScrollToIndex(0)
        compose.onNodeWithContentDescription("Back").performClick()
        val result = runBlocking { appRepo().myResults() }.getOrThrow().single()
        waitFor("Score " + formatResultSummary(result.copy(percentage = null)))
        // A submitted single-attempt exam is no longer offered to start.
        openExamList()
        scrollToCard(exam.name, "Submitted")
        compose.onAllNodes(hasText("Start exam", ignoreCase = true) and hasAnyAncestor(card(exam.name, "Submitted"))).assertCountEquals(0)
        // A payment for it made after that attempt gives one more.
        runBlocking {
            val order = appRepo().createPurchaseOrder(103).getOrThrow().order_id!!
            appRepo().verifyPurchase(103, order, "pay_again", StubBackend.sign(order, "pay_again")).getOrThrow()
        }
        openExamList("Dashboard", "days to go")
        openExamList()
        action(exam.name, "Start exam").assertExists()
        // Once that attempt is used, the card's pay button leads to a payment screen that can take a new payment.
        retakeUnanswered(exam.name)
        scenario!!.close()
        start()
        openExamList()
        action(exam.name, "Unlock · ₹%.2f".format(exam.price!!.toDouble())).performClick()
        waitFor("Pay securely with Razorpay")
    }

    @Test
    fun resultHistoryListsTheAttemptsAndATappedOneIsShown() {
        val (email, repo) = register()
        runBlocking { listOf(mapOf(1011L to "A"), mapOf(1011L to "A", 1012L to "B", 1014L to "B")).forEach { repo.submitExam(101, it).getOrThrow() } }
        val history = runBlocking { repo.myResults() }.getOrThrow()
        start(email)
        compose.onNodeWithText("Scores").performClick()
        waitFor("Scores and recent attempts")
        val rows = history.map { r ->
            hasClickAction() and hasText(displayTitleCase(r.exam!!.name)) and hasText("%.0f%%".format(r.percentage))
        }
        rows.forEach { waitFor(it) }
        // The score card shows the first row until another one is tapped.
        compose.onNode(rows.last()).performClick()
        waitFor("Score " + formatResultSummary(history.last().copy(percentage = null)))
    }

    @Test
    fun aDraftSurvivesRestartingTheAppAndResumes() {
        val (email, repo) = register()
        val exam = exam(repo, 101)
        start(email)
        startExam(exam.name)
        compose.onNodeWithText("Jean Piaget").performScrollTo().performClick()
        compose.onNodeWithText("2").performClick()
        waitFor("Q 2/3")
        scenario!!.close()
        start()
        openExamList()
        action(exam.name, "Resume exam").performClick()
        waitFor("Q 2/3")
        waitFor("1 done")
    }

    @Test
    fun theTimersEndSubmitsTheExam() {
        val (email, repo) = register()
        val exam = exam(repo, 101)
        start(email)
        startExam(exam.name)
        compose.onNodeWithText("Jean Piaget").performScrollTo().performClick()
        // The clock ticks each second of the test clock: one second before the end nothing is submitted.
        compose.mainClock.advanceTimeBy(exam.duration_minutes!! * 60_000L - 1_000)
        waitFor("00:01")
        compose.mainClock.advanceTimeBy(1_000)
        waitFor("Answer review")
        assertEquals(1.0, runBlocking { appRepo().myResults() }.getOrThrow().single().score!!, 1e-9)
    }

    /** Nothing in the app refuses an empty answer sheet: the summary lists every question as not attempted and submits. */
    @Test
    fun submittingWithNoAnswersSendsAnEmptySheetThatScoresZeroAndTheFreeExamIsRetaken() {
        val (email, repo) = register()
        val exam = exam(repo, 102)
        start(email)
        startExam(exam.name)
        compose.onNodeWithText("Submit", ignoreCase = true).performClick()
        waitFor("Not attempted questions")
        compose.onNodeWithText("Yes, submit exam", ignoreCase = true).performClick()
        waitFor("Skipped ${exam.questions_count}")
        assertEquals(0.0, runBlocking { appRepo().myResults() }.getOrThrow().single().score!!, 1e-9)
        // On the next start, the list offers the submitted free exam again, and its retake is accepted as a new attempt.
        retakeUnanswered(exam.name)
        assertEquals(2, runBlocking { appRepo().myResults() }.getOrThrow().size)
    }
}
