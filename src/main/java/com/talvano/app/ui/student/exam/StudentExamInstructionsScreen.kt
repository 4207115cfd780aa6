/*
 * Shows the fixed briefing before a fresh attempt. A facts list is derived from the exam summary
 * on each composition, with fallbacks for missing fields. It sits beside a static list of rules
 * describing the player. Both go into bordered cards in a scrolling column, followed by Back and
 * Start exam. The screen keeps no state of its own. Start and Back are handed straight to the
 * caller, and the window is secured here as it is in the player.
 */
package com.talvano.app.ui.student.exam

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvano.app.network.model.ExamSummary
import com.talvano.app.ui.common.MateScreenHeader
import com.talvano.app.ui.common.displayTitleCase
import com.talvano.app.ui.common.matePageWash
import com.talvano.app.ui.common.uiTitleWords
import com.talvano.app.ui.theme.MahatetBrand
import com.talvano.app.ui.theme.MahatetCardBorder
import com.talvano.app.ui.theme.MahatetInk
import com.talvano.app.ui.theme.MahatetMuted
import com.talvano.app.ui.theme.crackTetCtaBrush

/**
 * Shown before a fresh attempt: the exam's facts, how the player behaves, and Back / Start.
 * Every line comes from the exam summary or from what the app does during an attempt.
 */
@Composable
fun StudentExamInstructionsScreen(
    exam: ExamSummary?,
    studentName: String,
    onBack: () -> Unit,
    onStart: () -> Unit,
) {
    // Sets the secure window flags before the attempt begins. The player sets them again when it
    // appears.
    SecureExamWindowEffect()
    BackHandler(onBack = onBack)
    // Same fallbacks as the exam list card: 30 minutes, and the test size capped by the pool.
    val questionCount = (exam?.questions_count ?: 0).coerceAtLeast(0)
    // total_questions is used only when it is positive. With a total of 0 and a questions_count of
    // 120, the screen shows 120.
    val testQuestions = exam?.total_questions?.takeIf { it > 0 } ?: questionCount
    val facts = buildList {
        // A blank name shows an em dash, so the row always has a value.
        add("Candidate" to studentName.ifBlank { "—" })
        // A null exam or a null duration shows 30 minutes, matching the player's timer fallback.
        add("Duration" to "${exam?.duration_minutes ?: 30} ${uiTitleWords("min")}")
        // When both counts are missing, testQuestions is 0 and the Questions row is left out.
        if (testQuestions > 0) add("Questions" to testQuestions.toString())
        // These rows depend only on null. A zero value is still shown, printed with its own
        // toString.
        exam?.marks_per_question?.let { add("Marks per question" to it.toString()) }
        exam?.negative_marks_per_wrong?.let { add("Negative marks per wrong answer" to it.toString()) }
        // Only an explicit true reads as Practice. A null exam or a null flag reads as Single
        // attempt.
        add("Mode" to if (exam?.allow_unlimited_attempts == true) "Practice" else "Single attempt")
    }
    // The rules are fixed text describing the player, so they must be updated by hand when the
    // player's behaviour changes.
    val rules = listOf(
        "The timer starts when you begin. When it reaches zero the exam is submitted automatically.",
        "Your answers are saved on this device as you go. If you leave, you can resume later.",
        "Move between questions with Previous / Next, by swiping, or with the numbered palette.",
        "Submit shows a summary of attempted and not attempted questions before the final submission.",
        "Screenshots are blocked while the exam is open.",
    )
    // Modifier order matters here. The wash comes before verticalScroll, so it fills the viewport
    // instead of scrolling. The padding comes after it, so it scrolls with the content.
    // navigationBarsPadding keeps the buttons above the system bar.
    Column(
        Modifier
            .fillMaxSize()
            .matePageWash()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 16.dp)
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        MateScreenHeader(title = "Exam instructions", subtitle = "Read these before you start.")
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            color = Color.White,
            border = BorderStroke(1.dp, MahatetCardBorder),
        ) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    displayTitleCase(exam?.name ?: "Exam"),
                    color = MahatetInk,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.ExtraBold,
                )
                // Labels go through uiTitleWords, while values are shown as built.
                facts.forEach { (label, value) ->
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        Text(uiTitleWords(label), color = MahatetMuted, fontSize = 13.sp)
                        Text(value, color = MahatetInk, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
                // A null or blank note adds nothing to the card.
                exam?.note?.takeIf { it.isNotBlank() }?.let {
                    Text(it, color = Color(0xFF334155), fontSize = 13.sp)
                }
            }
        }
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            color = Color.White,
            border = BorderStroke(1.dp, MahatetCardBorder),
        ) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Rules are numbered from 1 in list order.
                rules.forEachIndexed { i, rule ->
                    Text("${i + 1}. $rule", color = Color(0xFF334155), fontSize = 13.sp, lineHeight = 19.sp)
                }
            }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Does the same as the system back handled above.
            OutlinedButton(
                onClick = onBack,
                modifier = Modifier.weight(1f).height(48.dp),
                shape = RoundedCornerShape(14.dp),
                border = BorderStroke(1.5.dp, MahatetBrand),
            ) {
                Text(uiTitleWords("Back"), fontWeight = FontWeight.SemiBold)
            }
            // Gradient behind a transparent container, as on the exam list buttons.
            Button(
                onClick = onStart,
                modifier = Modifier
                    .weight(1f)
                    .height(48.dp)
                    .background(crackTetCtaBrush(), RoundedCornerShape(14.dp)),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent, contentColor = Color.White),
            ) {
                // Starting the attempt is left entirely to onStart. This screen does not check the
                // exam or its mode.
                Text(uiTitleWords("Start exam"), fontWeight = FontWeight.Bold)
            }
        }
    }
}
