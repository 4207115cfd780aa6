/*
 * Builds the per-index content lambda for a lazy list of reviewed exam questions. For each index
 * it casts the item to ExamQuestion and normalizes the correct and selected options. It derives
 * the answered and correct flags, looks up cached display texts by question id, and hands all of
 * it to the review card content inside a white rounded card.
 */
package com.talvano.app.ui.student.exam

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.talvano.app.data.exam.PassageGroupInfo
import com.talvano.app.data.exam.QuestionDisplayTexts
import com.talvano.app.network.model.ExamQuestion

/**
 * Every entry must be an ExamQuestion, or the cast throws when that index is composed. For
 * example, correct " b" and selected "B " both become "B", so the answer is correct. A blank
 * selection becomes null and is unanswered. A missing correct_option becomes "", which a non-empty
 * selection never matches.
 */
internal fun ExamReviewItem(
    items: List<Any>,
    selectedAnswers: Map<Long, String>,
    displayCache: Map<Long, QuestionDisplayTexts>,
    passageGroups: Map<Long, PassageGroupInfo>,
): @Composable LazyItemScope.(Int) -> Unit =
    { index ->
        val question = items[index] as ExamQuestion

        // Derive correctness at item level
        val correctOpt = question.correct_option?.trim()?.uppercase() ?: ""
        val selOpt = selectedAnswers[question.id]?.trim()?.uppercase()?.takeIf { it.isNotEmpty() }
        val isAnswered = selOpt != null
        val isCorrect = isAnswered && selOpt == correctOpt

        // 1-based position shown on the card
        val questionNumber = index + 1
        val cached = displayCache[question.id]

        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
        ) {
            // texts is null when the cache has no entry for this id, and sel is null when the
            // question is unanswered.
            StudentExamAnswerReviewCardContent(
                question = question,
                texts = cached,
                passageGroups = passageGroups,
                questionNumber = questionNumber,
                answered = isAnswered,
                isCorrect = isCorrect,
                correct = correctOpt,
                sel = selOpt,
            )
        }
    }
