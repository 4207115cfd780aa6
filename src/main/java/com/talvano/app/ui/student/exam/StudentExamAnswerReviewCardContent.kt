/*
 * Renders the body of one question card in an exam answer review. A header row shows the question
 * number and a badge chosen from the answered and isCorrect flags. Below it come the question stem
 * (with its passage, if any), the option rows A to D, and an explanation box when the question has
 * one. The option rows compare each letter with correct and sel to decide which row is styled as
 * the key, which as the student's pick and which as neutral. When texts is null, the stem gets an
 * empty prepared string and the options get no prepared text.
 */
package com.talvano.app.ui.student.exam

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talvano.app.data.exam.PassageGroupInfo
import com.talvano.app.data.exam.QuestionDisplayTexts
import com.talvano.app.network.model.ExamQuestion
import com.talvano.app.ui.common.ExamMcqLatexText
import com.talvano.app.ui.common.uiTitleWords
import com.talvano.app.ui.student.exam.cbt.McqImage
import com.talvano.app.ui.student.exam.cbt.QuestionStemContent

/** Body of one question card in the answer review (header, stem, options and explanation). */
@Composable
internal fun ColumnScope.StudentExamAnswerReviewCardContent(
    question: ExamQuestion,
    texts: QuestionDisplayTexts?,
    passageGroups: Map<Long, PassageGroupInfo>,
    questionNumber: Int,
    answered: Boolean,
    isCorrect: Boolean,
    correct: String?,
    sel: String?
) {
    // Inner padding and 10dp gaps separate the header, stem, each option row and the explanation.
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // SpaceBetween keeps the label at the start and pushes the status badge to the far end of
        // the row.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                uiTitleWords("Question") + " $questionNumber",
                color = Color(0xFF334155),
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
            // answered is checked before isCorrect, so an unanswered question always shows
            // Skipped; for example, answered=false with isCorrect=true still gives the Skipped
            // badge.
            if (!answered) {
                // A corner radius far larger than the badge height gives the badge fully rounded
                // ends.
                Surface(shape = RoundedCornerShape(999.dp), color = Color(0xFFF1F5F9)) {
                    Text(
                        uiTitleWords("Skipped"),
                        color = Color(0xFF7C5A00),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(horizontal = 7.dp, vertical = 2.dp)
                    )
                }
            } else if (isCorrect) {
                Surface(shape = RoundedCornerShape(999.dp), color = Color(0xFFDCFCE7)) {
                    Text(
                        uiTitleWords("Correct"),
                        color = Color(0xFF067A3C),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(horizontal = 7.dp, vertical = 2.dp)
                    )
                }
            } else {
                Surface(shape = RoundedCornerShape(999.dp), color = Color(0xFFFFE4E6)) {
                    Text(
                        uiTitleWords("Wrong"),
                        color = Color(0xFFB42318),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(horizontal = 7.dp, vertical = 2.dp)
                    )
                }
            }
        }
        // Passage info is looked up by the question's id, so a question missing from passageGroups
        // gets a null passageInfo.
        QuestionStemContent(
            question = question,
            preparedStem = texts?.questionText.orEmpty(),
            passageInfo = passageGroups[question.id],
            fontSize = 15.sp,
            lineHeight = 21.sp,
            stemWeight = FontWeight.SemiBold
        )
        // Only the four letters A to D are considered. A letter is drawn when the question reports
        // the option as present, or when it equals correct or sel exactly, so the key and the
        // student's pick always get a row.
        listOf("A", "B", "C", "D").forEach { opt ->
            if (question.optionIsPresent(opt) || opt == correct || opt == sel) {
                val optText = question.optionText(opt)
                val optImage = question.optionImageUrl(opt)
                // If correct and sel are the same letter, both flags are true, and the correct
                // styling wins everywhere below.
                val isOptCorrect = (opt == correct)
                val isOptSelected = (opt == sel)
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .border(
                            1.5.dp,
                            when {
                                isOptCorrect -> Color(0xFF34D399)
                                // This branch is reached only by a selected option that is not the
                                // key, so it marks the student's wrong pick.
                                isOptSelected && !isOptCorrect -> Color(0xFFFBBF24)
                                else -> Color(0xFFE2E8F0)
                            },
                            RoundedCornerShape(14.dp)
                        )
                        .background(
                            when {
                                // The background follows the same precedence as the border: key
                                // first, then a wrong selection, then neutral.
                                isOptCorrect -> Color(0xFFECFDF5)
                                isOptSelected && !isOptCorrect -> Color(0xFFFFFBEB)
                                else -> Color(0xFFFAFAFA)
                            },
                            RoundedCornerShape(14.dp)
                        )
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The letter label sits before the option content, for example "B.".
                    Text(
                        "$opt.",
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                        color = Color(0xFF475569)
                    )
                    // weight(1f) gives the content column all the width left between the letter
                    // label and the trailing tag.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // Blank or null option text is skipped, so an image-only option shows just
                        // its image. A row kept only because it matches correct or sel may show
                        // neither text nor image.
                        if (!optText.isNullOrBlank()) {
                            // The prepared text is null when no display texts were passed for
                            // this question.
                            ExamMcqLatexText(
                                text = optText,
                                preparedKatexText = texts?.option(opt),
                                modifier = Modifier.fillMaxWidth(),
                                fontSize = 14.sp,
                                color = Color(0xFF334155),
                                lineHeight = 20.sp
                            )
                        }
                        if (optImage != null) {
                            // Option images are capped at 140dp tall, and their description reads
                            // like "Option C".
                            McqImage(
                                url = optImage,
                                maxHeight = 140.dp,
                                contentDescription = uiTitleWords("Option") + " ${opt}"
                            )
                        }
                    }
                    // The key's tag takes precedence, so when correct="B" and sel="B", row B shows
                    // Answer and never Yours.
                    if (isOptCorrect) {
                        Text(
                            uiTitleWords("Answer"),
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color(0xFF047857)
                        )
                    } else if (isOptSelected) {
                        Text(
                            uiTitleWords("Yours"),
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color(0xFFB45309)
                        )
                    }
                }
            }
        }
        // The explanation box is drawn only when answer_explanation has non-whitespace content.
        if (!question.answer_explanation.isNullOrBlank()) {
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = Color(0xFFF0F9FF),
                border = BorderStroke(1.dp, Color(0xFFBAE6FD))
            ) {
                // The whole question is passed on, so the explanation composable reads its fields
                // itself.
                StudentExamAnswerExplanation(question)
            }
        }
    }
}
