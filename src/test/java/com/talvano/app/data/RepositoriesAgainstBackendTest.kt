/*
 * Calls the app's repositories straight against the prepared backend, with no UI. login goes
 * through AuthRepository, which saves the session, and its token builds a StudentExamRepository or
 * an AdminReportsRepository. The tests cover a refused and an accepted login, a locked exam,
 * scoring with negative marks, a one-time trial, a purchase check with a mismatched signature and
 * an admin student count.
 */
package com.talvano.app.data

import androidx.test.core.app.ApplicationProvider
import com.talvano.app.TestBackend
import com.talvano.app.network.NetworkModule
import com.talvano.stub.backend.StubBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepositoriesAgainstBackendTest {
    private lateinit var auth: AuthRepository

    @Before
    fun setUp() {
        // Each test starts from the prepared backend state, with a repository bound to the app's
        // SessionManager.
        TestBackend.prepare()
        auth = AuthRepository(SessionManager.get(ApplicationProvider.getApplicationContext()))
    }

    /**
     * getOrThrow fails the test on a refused login; the token then comes from the session the
     * login saved.
     */
    private fun login(email: String, password: String): String = runBlocking {
        auth.login(email, password).getOrThrow()
        auth.authToken().orEmpty()
    }

    private fun student(email: String = TestBackend.STUDENT, password: String = TestBackend.STUDENT_PASSWORD) =
        StudentExamRepository(NetworkModule.studentApiService(login(email, password)))

    @Test
    fun loginSavesSessionAndWrongPasswordIsRefused() = runBlocking {
        assertTrue(auth.login(TestBackend.STUDENT, "Wrong@1234").isFailure)
        assertTrue(auth.login(TestBackend.STUDENT, TestBackend.STUDENT_PASSWORD).isSuccess)
        assertTrue(auth.authToken().orEmpty().isNotBlank())
    }

    @Test
    fun lockedExamAnswersPurchaseRequired() = runBlocking {
        val failure = student().examDetail(103).exceptionOrNull()
        assertEquals("This exam is locked. Please activate a subscription paper to continue.", failure?.message)
    }

    @Test
    fun submitScoresWithNegativeMarks() = runBlocking {
        val repo = student()
        // Every question gets the answer "A", so the score depends only on how many keys are "A".
        val answers = repo.examDetail(102).getOrThrow().questions.associate { it.id to "A" }
        val result = repo.submitExam(102, answers).getOrThrow()
        val solved = repo.examDetail(102).getOrThrow()
        val right = solved.questions.count { it.correct_option == "A" }
        // For example, 5 questions with 3 keyed "A", 2 marks each and 0.5 off per wrong answer
        // give 3 × 2 − 2 × 0.5 = 5.0.
        val expected = right * solved.exam.marks_per_question!! -
            (answers.size - right) * solved.exam.negative_marks_per_wrong!!
        assertEquals("submitted", result.status)
        assertEquals(expected, result.score!!, 1e-9)
    }

    @Test
    fun secondTrialIsRefused() = runBlocking {
        // A different seeded account is used, so the first trial call can succeed.
        val repo = student("sneha@example.com", "Sneha@1234")
        assertTrue(repo.startSubscriptionTrial(1).isSuccess)
        assertTrue(repo.startSubscriptionTrial(1).isFailure)
    }

    @Test
    fun verifyWithBadSignatureIsRefused() = runBlocking {
        val repo = student()
        val order = repo.createPurchaseOrder(106).getOrThrow()
        val orderId = order.order_id!!
        // The signature is made for "pay_2" but sent with "pay_1", so verification must refuse it.
        val bad = repo.verifyPurchase(106, orderId, "pay_1", StubBackend.sign(orderId, "pay_2"))
        assertTrue(bad.isFailure)
    }

    @Test
    fun adminOverviewCountsSeededStudents() = runBlocking {
        val overview = AdminReportsRepository(login(TestBackend.ADMIN, TestBackend.ADMIN_PASSWORD)).overview().getOrThrow()
        // At least five students are seeded, so the total must reach 5.
        assertTrue(overview.kpis!!.total_students!!.value!! >= 5.0)
    }
}
