package com.talvano.app.exam

import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.talvano.app.MainActivity
import com.talvano.app.TestBackend
import com.talvano.app.data.exam.ExamDisplayCache
import com.talvano.app.network.model.ExamDetailPayload
import com.talvano.app.network.model.ExamMeta
import com.talvano.app.network.model.ExamQuestion
import com.talvano.app.ui.student.ExamTakeSession
import com.talvano.app.ui.student.ExamTimerClock
import com.talvano.app.ui.student.exam.StudentExamTakeScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExamScreensTest {
    // Before the rule starts MainActivity, whose shell opens the encrypted session store.
    private val backend = TestBackend.prepare()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun q(id: Long, text: String, group: String? = null) = ExamQuestion(
        id = id, question_text = text,
        passage_text = group?.let { "Read the passage." }, passage_group_key = group,
        option_a = "alpha $id", option_b = "beta $id", option_c = "gamma $id", option_d = "delta $id",
    )

    @Test
    fun takeScreenAnswersMovesWithPaletteAndSubmitsThroughSummary() {
        val detail = ExamDetailPayload(
            exam = ExamMeta(id = 1, name = "Demo exam", duration_minutes = 10),
            questions = listOf(q(11, "First", "p"), q(12, "Second", "p"), q(13, "What is \$\\frac{1}{2}\$?")),
        )
        val take = ExamTakeSession()
        val timer = ExamTimerClock().apply { set(600) }
        var submitted = 0
        // MainActivity already holds a ComposeView: its content is replaced by the screen.
        compose.runOnUiThread {
            compose.activity.setContent {
                StudentExamTakeScreen(
                    detail, ExamDisplayCache.build(detail.questions), take, { take.goToQuestion(it) },
                    { id, opt -> take.setAnswer(id, opt) }, timer, { submitted++ }, false, true, {},
                )
            }
        }
        compose.onNodeWithText("Passage Set A 1 — Q:1 of 2").assertExists()
        compose.onNodeWithText("beta 11").performScrollTo().performClick()
        assertEquals("B", take.selectedAnswers[11L])
        compose.onNodeWithText("3").performClick()
        assertEquals(2, take.currentQuestion)
        compose.onNodeWithText("Submit").performClick()
        compose.onNodeWithText("Submit exam?").assertExists()
        compose.onNodeWithText("Yes, Submit Exam").performClick()
        assertEquals(1, submitted)
        val flags = compose.activity.window.attributes.flags
        assertTrue(flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        assertTrue(flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
    }
}
