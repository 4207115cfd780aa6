/*
 * Drives the store flows through MainActivity with Compose test APIs under Robolectric at a fixed
 * screen size. Each test instance uses a student email made unique with nanoTime, and start()
 * registers that student, logs in through the card and dismisses the offer popup. Helpers then
 * open drawer items, tap cards and read the checkout Intent that Robolectric captured. Payments
 * are completed by calling the activity's onPaymentSuccess or onPaymentError with PaymentData
 * filled in by reflection, using signatures from StubBackend.sign. The shared dummyPurchaseEnabled
 * flag and RazorpayCoordinator.pendingTarget are reset in close so one test's state cannot carry
 * into the next.
 */
package com.talvano.app.store

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.razorpay.OpinionatedSoln
import com.razorpay.PaymentData
import com.talvano.app.MainActivity
import com.talvano.app.TestBackend
import com.talvano.app.data.SessionManager
import com.talvano.app.data.StudentExamRepository
import com.talvano.app.network.NetworkModule
import com.talvano.app.network.model.RegisterRequest
import com.talvano.app.payment.RazorpayCoordinator
import com.talvano.app.payment.RazorpayPaymentEvent.Target
import com.talvano.app.ui.common.displayTitleCase
import com.talvano.app.ui.common.formatInrFromPaise
import com.talvano.app.ui.common.formatIsoAccessDisplay
import com.talvano.stub.backend.Payment
import com.talvano.stub.backend.StubBackend
import com.talvano.stub.backend.Trial
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Papers, series, Razorpay checkout and payment history through MainActivity, as a fresh student. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StoreTest {
    /**
     * prepare returns the backend object; tests read and change its store, flags and order
     * look-ups directly.
     */
    private val backend = TestBackend.prepare()

    init {
        // Razorpay's debug-build integration check (a version look-up on the network, then a dialog)
        // runs before the first checkout of a process; marked as already shown, checkout opens at once.
        OpinionatedSoln.alertShownForStatus = true
    }

    @get:Rule
    val compose = createEmptyComposeRule()
    private var scenario: ActivityScenario<MainActivity>? = null
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The unique address lets register succeed in every test of a process, and endTrials or
     * payment look-ups touch only this student's records.
     */
    private val email = "store${System.nanoTime()}@example.com"
    private val password = "Store@12345"
    /**
     * Titles go through the same displayTitleCase the UI uses, so matchers compare against the
     * rendered text.
     */
    private val paperOne = displayTitleCase("Paper I (Classes 1-5)")
    private val paperTwo = displayTitleCase("Paper II (Classes 6-8)")

    @After
    fun close() {
        backend.dummyPurchaseEnabled = false
        RazorpayCoordinator.pendingTarget = null
        scenario?.close()
    }

    /**
     * Waits up to 60 s for at least one matching node; Compose's waitUntil fails the test on
     * timeout.
     */
    private fun waitFor(matcher: SemanticsMatcher) =
        compose.waitUntil(60_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    private fun waitFor(text: String) = waitFor(text(text))
    /**
     * Substring and case-insensitive, so "pay securely with Razorpay" also matches a label that
     * starts with a capital P.
     */
    private fun text(text: String) = hasText(text, substring = true, ignoreCase = true)
    /**
     * A single check with no waiting; callers that need to wait for disappearance wrap it in
     * waitUntil.
     */
    private fun absent(text: String) = compose.onAllNodes(text(text)).fetchSemanticsNodes().isEmpty()

    /** Registers a fresh student, starts MainActivity and logs in through the card. */
    private fun start() {
        // Registration goes straight to the API, not the UI, so the login card below is the only
        // screen this flow exercises.
        runBlocking { NetworkModule.authApiService.register(RegisterRequest("Store Student", email, null, password, password)) }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor("Sign in")
        compose.onNodeWithText("Email").performScrollTo().performTextInput(email)
        compose.onNodeWithText("Password").performScrollTo().performTextInput(password)
        compose.onNodeWithText("Login").performScrollTo().performClick()
        // The dashboard is confirmed first, then the popup; waiting until it is gone keeps it from
        // covering later taps.
        waitFor("days to go")
        waitFor("Festive offer")
        compose.onNodeWithText("✕").performClick()
        compose.waitUntil(60_000) { absent("Festive offer") }
    }

    /**
     * Needs the session token from start(); before login, the !! throws NullPointerException.
     */
    private fun repo() = StudentExamRepository(NetworkModule.studentApiService(SessionManager.get(app).token()!!))

    private fun drawer(label: String) {
        compose.onNodeWithContentDescription("Open menu").performClick()
        // Restricting to selectable nodes picks the drawer item and not other text with the same
        // label.
        compose.onNode(hasText(label, ignoreCase = true) and isSelectable()).performScrollTo().performClick()
    }

    private fun tap(matcher: SemanticsMatcher, scroll: Boolean = true) {
        waitFor(matcher)
        // Only the demo-unlock dialog's Unlock button is tapped with scroll = false.
        compose.onNode(matcher).apply { if (scroll) performScrollTo() }.performClick()
    }

    /**
     * Both the click action and the name must sit on one merged node; combined with text(...),
     * price or action text must be on that same card.
     */
    private fun card(name: String) = hasClickAction() and hasText(name)

    /** The stand-in's clock for trials: this student's trials end now. */
    private fun endTrials() = synchronized(backend.store) {
        // Locks the store the backend itself synchronizes on. Each of this student's trials is
        // rebuilt to end 1000 ms before the backend's now(); other users' trials are left
        // unchanged.
        val id = backend.store.userByEmail(email)!!.id
        backend.store.trials.replaceAll { if (it.user == id) Trial(it.user, it.kind, it.target, backend.store.now() - 1_000) else it }
    }

    /** The Razorpay checkout activity started by `Checkout.open`: its options as JSON. */
    private fun checkoutOptions(): JSONObject {
        val started = shadowOf(app)
        var intent: Intent? = null
        compose.waitUntil(60_000) {
            compose.waitForIdle()
            // Drains recorded activity starts until it finds the checkout one, discarding others;
            // waitForIdle lets the tap's work post the start before each look.
            intent = generateSequence { started.nextStartedActivity }.firstOrNull { it.component?.className == "com.razorpay.CheckoutActivity" }
            intent != null
        }
        // The checkout options arrive as a JSON string in the OPTIONS extra; callers read
        // order_id, amount and key from it.
        return JSONObject(intent!!.getStringExtra("OPTIONS")!!)
    }

    /** Paper II after its trial ended: its card offers Razorpay; a tap opens checkout with the backend's order. */
    private fun openPaperTwoCheckout(): String {
        // The trial must be taken and then ended so Paper II's card offers payment instead of a
        // trial.
        runBlocking { repo().startSubscriptionTrial(2) }.getOrThrow()
        endTrials()
        drawer("Papers")
        tap(card(paperTwo) and text("pay securely with Razorpay"))
        val options = checkoutOptions()
        val orderId = backend.lastOrderId(email)!!
        assertEquals(orderId, options.getString("order_id"))
        // 34900 paise is the Paper II price that papersListShowsPrices expects on its card.
        assertEquals(34900, options.getInt("amount"))
        assertEquals(StubBackend.RAZORPAY_KEY_ID, options.getString("key"))
        // The coordinator remembers what is being bought so a later payment result can be applied
        // to Plan 2.
        assertEquals(Target.Plan(2), RazorpayCoordinator.pendingTarget)
        return orderId
    }

    /**
     * Sets the fields named orderId, paymentId and signature by reflection; getDeclaredField
     * throws NoSuchFieldException if the library has no field of that name.
     */
    private fun paymentData(orderId: String, paymentId: String, signature: String) = PaymentData().apply {
        mapOf("orderId" to orderId, "paymentId" to paymentId, "signature" to signature).forEach { (field, value) ->
            PaymentData::class.java.getDeclaredField(field).apply { isAccessible = true }.set(this, value)
        }
    }

    /** Searches the exam list for [exam] and waits for its card's action. */
    private fun examListShows(exam: String, action: String) {
        waitFor("Search exams")
        // The search box is found as a clickable node carrying the placeholder text.
        compose.onNode(hasText("Search exams", substring = true) and hasClickAction()).performTextInput(exam)
        waitFor(text(action))
    }

    @Test
    fun papersListShowsPrices() {
        start()
        drawer("Papers")
        // Paper I's card must show both of its prices, 29900 and 49900 paise, formatted as the UI
        // formats them.
        waitFor(card(paperOne) and text(formatInrFromPaise(29900, "INR")) and text(formatInrFromPaise(49900, "INR")))
        waitFor(card(paperTwo) and text(formatInrFromPaise(34900, "INR")) and text("3-day free trial"))
    }

    @Test
    fun aTrialUnlocksThePapersExamsUntilItsEndAndASecondTrialIsRefused() {
        start()
        drawer("Papers")
        tap(card(paperTwo) and text("3-day free trial"))
        waitFor("Your 3-day free trial of Paper II (Classes 6-8) has started.")
        // The trial end is read from the backend and formatted with the same function the screen
        // uses, so the comparison does not depend on time zones.
        val ends = runBlocking { repo().mySubscriptionPapers() }.getOrThrow().items.first { it.id == 2L }.subscribed_until
        waitFor("Trial Access Until: ${formatIsoAccessDisplay(ends)}")
        tap(card(paperTwo) and text("open your exam list"))
        examListShows("Full Mock", "Start exam")
        // Paper I's trial was taken on another device while this store still offered it.
        drawer("Papers")
        waitFor(card(paperOne) and text("3-day free trial"))
        // The trial is taken through the API while the card still offers it, so the tap below must
        // meet the server's refusal.
        runBlocking { repo().startSubscriptionTrial(1) }.getOrThrow()
        tap(card(paperOne) and text("3-day free trial"))
        waitFor("You have already used the free trial for Paper I (Classes 1-5).")
        // Once the trial has ended the paper's exam is locked again.
        endTrials()
        drawer("Exams")
        // With the trial over, the exam shows its own unlock price of 9900 paise again.
        examListShows("Full Mock", "Unlock · ${formatInrFromPaise(9900, "INR")}")
    }

    @Test
    fun buyOpensRazorpayCheckoutWithTheBackendsOrder() {
        start()
        openPaperTwoCheckout()
        // The store stays open: the purchase is not also "resumed" as a pending one.
        compose.waitForIdle()
        // Both must hold: no resumed-purchase message and the store's hint still shown.
        assertTrue(absent("Resumed your pending paper purchase") && !absent("Tap any paper tile"))
    }

    @Test
    fun cancellingCheckoutShowsPaymentWasCancelled() {
        start()
        openPaperTwoCheckout()
        // An error callback with code 0 must be reported to the student as a cancellation.
        scenario!!.onActivity { it.onPaymentError(0, "BAD_REQUEST_ERROR", null) }
        waitFor("Payment was cancelled.")
    }

    @Test
    fun aSignedPaymentVerifiesUnlocksAndAppearsInPaymentHistory() {
        start()
        val orderId = openPaperTwoCheckout()
        // A unique id, so the later ref look-up finds only this payment.
        val paymentId = "pay_${System.nanoTime()}"
        scenario!!.onActivity { it.onPaymentSuccess(paymentId, paymentData(orderId, paymentId, StubBackend.sign(orderId, paymentId))) }
        waitFor("Payment verified. Paper II (Classes 6-8) is now unlocked.")
        drawer("Papers")
        waitFor(card(paperTwo) and text("open your exam list"))
        // The server numbers exam and paper payments apart: an exam payment may share this one's id.
        synchronized(backend.store) {
            val paper = backend.store.payments.first { it.ref == paymentId }
            // The copy keeps the paper payment's id but has kind "exam", exam 103, 4900 paise and
            // a different ref; history must still list the paper row correctly.
            backend.store.payments += Payment(paper.id, paper.user, "exam", 103, 4900, "razorpay", paper.at, "pay_exam_$paymentId", null)
        }
        drawer("My payments")
        waitFor("Paper subscription purchases")
        val paid = hasText("Ref: $paymentId")
        // Scrolls the list that holds the section header until the ref row is on screen, since it
        // may start below the fold.
        compose.onNode(hasScrollAction() and hasAnyDescendant(text("Paper subscription purchases"))).performScrollToNode(paid)
        // The ref and the paper title must be children of the same row.
        compose.onNode(hasAnyChild(paid) and hasAnyChild(hasText(paperTwo))).assertExists()
    }

    @Test
    fun aBadSignatureIsRefusedWithTheServersMessage() {
        start()
        val orderId = openPaperTwoCheckout()
        // The order is real but the signature did not come from StubBackend.sign, so verification
        // is refused and the server's text is shown.
        scenario!!.onActivity { it.onPaymentSuccess("pay_forged", paymentData(orderId, "pay_forged", "0".repeat(64))) }
        waitFor("Payment verification failed: the signature does not match.")
    }

    /** A series list tab: the trial starts from its card, Buy opens the purchase screen and Razorpay's checkout. */
    private fun seriesTrialAndBuy(tab: String, name: String, id: Long, price: Int) {
        drawer(tab)
        // The first trial button on the tab belongs to the series named by the caller, whose trial
        // message is awaited next.
        tap(hasText("Start 2-day free trial") and hasClickAction())
        waitFor("Your 2-day free trial of $name has started.")
        waitFor("Trial Until")
        // The message overlays the bottom of the list until it clears.
        compose.waitUntil(60_000) { absent("free trial of") }
        // Buy on the list opens the purchase screen, recognised by its Back button; the Buy there
        // opens checkout.
        tap(hasText("Buy · ${formatInrFromPaise(price, "INR")}") and hasClickAction())
        waitFor(hasContentDescription("Back"))
        tap(hasText("Buy · ${formatInrFromPaise(price, "INR")}") and hasClickAction())
        val options = checkoutOptions()
        assertEquals(backend.lastOrderId(email), options.getString("order_id"))
        assertEquals(Target.Series(id), RazorpayCoordinator.pendingTarget)
    }

    @Test
    fun examSeriesListTrialAndBuy() {
        start()
        // Series 11 costs 19900 paise.
        seriesTrialAndBuy("Exam series", "TET Mock Test Series 2026", 11, 19900)
    }

    @Test
    fun completePaperListTrialAndBuy() {
        start()
        // Series 12 costs 39900 paise.
        seriesTrialAndBuy("Complete Paper", "Complete Paper I - 2026", 12, 39900)
    }

    @Test
    fun anExamsUnlockOpensItsPaymentScreenAndASignedPaymentUnlocksIt() {
        start()
        drawer("Exams")
        examListShows("Reading Comprehension", "Unlock · ${formatInrFromPaise(4900, "INR")}")
        // Unlock opens the exam's payment screen; its Razorpay button opens checkout.
        tap(text("Unlock · ${formatInrFromPaise(4900, "INR")}") and hasClickAction())
        tap(text("Pay securely with Razorpay") and hasClickAction())
        val orderId = checkoutOptions().getString("order_id")
        assertEquals(backend.lastOrderId(email), orderId)
        // Exam 103 is the one whose unlock costs 4900 paise.
        assertEquals(Target.Exam(103), RazorpayCoordinator.pendingTarget)
        scenario!!.onActivity { it.onPaymentSuccess("pay_exam", paymentData(orderId, "pay_exam", StubBackend.sign(orderId, "pay_exam"))) }
        waitFor("Payment verified. English - Reading Comprehension is now unlocked.")
        examListShows("Reading Comprehension", "Start exam")
    }

    @Test
    fun mySubscriptionsShowsAPurchasedPaperActiveWithItsAccessDate() {
        start()
        val until = runBlocking {
            // The purchase is made through the repository without the UI: create an order, verify
            // a signed payment, then read the access date the screen must show.
            val order = repo().createSubscriptionPurchaseOrder(1).getOrThrow().order_id!!
            repo().verifySubscriptionPurchase(1, order, "pay_sub", StubBackend.sign(order, "pay_sub")).getOrThrow()
            repo().mySubscriptionPapers().getOrThrow().items.first { it.id == 1L }.subscribed_until
        }
        drawer("My subscriptions")
        waitFor(card(paperOne) and text("Active") and text("Access until: $until"))
    }

    @Test
    fun demoUnlockIsAbsentWhileTheFlagIsOffAndWorksWhenOn() {
        start()
        drawer("Papers")
        waitFor(card(paperOne))
        assertTrue(absent("Demo unlock"))
        backend.dummyPurchaseEnabled = true
        // Refresh reloads the list, so the flag change only shows after this tap.
        compose.onNodeWithText("Refresh").performClick()
        waitFor(hasText("Demo unlock (no payment)", ignoreCase = true))
        compose.onAllNodes(hasText("Demo unlock (no payment)", ignoreCase = true) and hasClickAction()).onFirst().performClick()
        tap(hasText("Unlock") and hasClickAction(), scroll = false)
        waitFor("Demo unlock done:")
        waitFor(card(paperOne) and text("open your exam list"))
    }
}
