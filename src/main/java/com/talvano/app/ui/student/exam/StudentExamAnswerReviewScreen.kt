/*
 * Shows a read-only review of a submitted paper. The caller supplies the exam detail, prepared
 * display texts and the student's answers, keyed by question id. The correct, wrong and skipped
 * totals are computed on each composition, before the list is laid out. The list holds a header
 * with a back arrow, then either an empty state or the tally row followed by one lazy item per
 * question. Each question item's key, content type and content come from ExamReviewItemKey,
 * ExamReviewItemType and ExamReviewItem. The window is secured while the screen is shown, and the
 * system back, the arrow and the empty-state action all call onBack.
 */
package com.talvano.app.ui.student.exam

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvano.app.data.exam.PassageGroups
import com.talvano.app.data.exam.QuestionDisplayTexts
import com.talvano.app.network.model.ExamDetailPayload
import com.talvano.app.network.model.ExamQuestion
import com.talvano.app.ui.common.MateEmptyState
import com.talvano.app.ui.common.MateEndOfList
import com.talvano.app.ui.common.MateScreenHeader
import com.talvano.app.ui.common.displayTitleCase
import com.talvano.app.ui.common.matePageWash
import com.talvano.app.ui.common.uiTitleWords
import com.talvano.app.ui.theme.MahatetInk

/**
 * Every question of the submitted paper with the correct option, the student's option and the
 * explanation (one [ExamReviewItem] card each).
 */
@Composable
fun StudentExamAnswerReviewScreen(
    examDetail: ExamDetailPayload?,
    displayCache: Map<Long, QuestionDisplayTexts>,
    answers: Map<Long, String>,
    onBack: () -> Unit,
) {
    // Applies the same screenshot blocking and keep-screen-on flags as the exam player.
    SecureExamWindowEffect()
    BackHandler(onBack = onBack)
    val questions: List<ExamQuestion> = examDetail?.questions.orEmpty()
    // Keyed on questions, so passages are regrouped only when the list itself changes, not on
    // every recomposition.
    val passageGroups = remember(questions) { PassageGroups.compute(questions) }
    // Same rule as the cards: trimmed, upper-cased, blank counts as skipped.
    val correct = questions.count { q ->
        val sel = answers[q.id]?.trim()?.uppercase()?.takeIf { it.isNotEmpty() }
        // A question with no correct_option never counts as correct, because sel is non-null at
        // this point. An answer of " b " matches a key of "B".
        sel != null && sel == q.correct_option?.trim()?.uppercase()
    }
    // An answer made only of whitespace counts as skipped, the same as an absent one.
    val skipped = questions.count { answers[it.id]?.trim().isNullOrEmpty() }
    LazyColumn(
        modifier = Modifier.fillMaxSize().matePageWash(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = uiTitleWords("Back"), tint = MahatetInk)
                }
                MateScreenHeader(
                    title = "Answer review",
                    subtitle = displayTitleCase(examDetail?.exam?.name ?: "Exam"),
                )
            }
        }
        // This branch also covers a null examDetail, because questions is then empty.
        if (questions.isEmpty()) {
            item {
                MateEmptyState(
                    title = uiTitleWords("Nothing to review"),
                    message = "The answer key for this exam is not available.",
                    actionLabel = uiTitleWords("Back"),
                    onAction = onBack,
                )
            }
        } else {
            item {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                    Text("${uiTitleWords("Correct")} $correct", color = Color(0xFF067A3C), fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    // Wrong is whatever is neither correct nor skipped. With 50 questions, 32
                    // correct and 6 skipped, it shows 12. An answered question with no
                    // correct_option lands here.
                    Text("${uiTitleWords("Wrong")} ${questions.size - correct - skipped}", color = Color(0xFFB42318), fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    Text("${uiTitleWords("Skipped")} $skipped", color = Color(0xFF7C5A00), fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
            }
            // The key lambda casts its item to ExamQuestion to read the id. Ids must be unique for
            // the lazy keys.
            items(
                count = questions.size,
                key = ExamReviewItemKey({ _, q -> (q as ExamQuestion).id }, questions),
                contentType = ExamReviewItemType(questions),
                itemContent = ExamReviewItem(questions, answers, displayCache, passageGroups),
            )
            // The end marker is only added when there are questions to review.
            item { MateEndOfList(label = "End of the answer review") }
        }
    }
}
