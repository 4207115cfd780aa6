/*
 * Shows a confirmation dialog before a computer-based exam is submitted, summarising how many
 * questions were answered, left unanswered, bookmarked and never opened. It reads only the data
 * the caller passes in: the question list, the answers keyed by question id, and the sets of
 * visited and bookmarked ids. It derives the counts from these and draws them as four tiles using
 * the private SummaryStatTile helper, then lists the positions of unanswered questions. Nothing is
 * written back; the caller learns the outcome only through onDismiss or onConfirmSubmit. While
 * isSubmitting is true, the dialog cannot be closed or confirmed.
 */
package com.talvano.app.ui.student.exam.cbt

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvano.app.network.model.ExamQuestion
import com.talvano.app.ui.common.uiTitleWords

/** Summary of the attempt shown before final exam submission. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ExamSubmitSummaryDialog(
    questions: List<ExamQuestion>,
    selectedAnswers: Map<Long, String>,
    visitedIds: Set<Long>,
    bookmarkedIds: Set<Long>,
    isSubmitting: Boolean,
    onDismiss: () -> Unit,
    onConfirmSubmit: () -> Unit,
) {
    // Produces 1-based positions, not ids, for questions whose id maps to a non-null answer. Only
    // the presence of an entry counts, not what it contains. For example, ids [10, 20, 30] with
    // answers {20: "B"} give [2]. The value is recomputed only when the questions or
    // selectedAnswers keys change.
    val answeredIndexes = remember(questions, selectedAnswers) {
        questions.mapIndexedNotNull { idx, q -> if (selectedAnswers[q.id] != null) idx + 1 else null }
    }
    // This is the exact complement of answeredIndexes over the same list, so attempted +
    // notAttempted always equals total. For the example above, it gives [1, 3].
    val notAttemptedIndexes = remember(questions, selectedAnswers) {
        questions.mapIndexedNotNull { idx, q -> if (selectedAnswers[q.id] == null) idx + 1 else null }
    }
    // Counts only bookmarked ids that belong to a question in the current list, so extra ids in
    // bookmarkedIds do not inflate the tile. notVisitedCount is likewise bounded by the number of
    // questions: visited ids with no matching question change nothing.
    val markedCount = remember(questions, bookmarkedIds) { questions.count { bookmarkedIds.contains(it.id) } }
    val notVisitedCount = remember(questions, visitedIds) { questions.count { !visitedIds.contains(it.id) } }
    val attempted = answeredIndexes.size
    val notAttempted = notAttemptedIndexes.size
    val total = questions.size

    // Tapping outside the dialog or pressing back calls onDismiss only when no submission is
    // running. This matches the disabled buttons, so the dialog stays up until the caller clears
    // isSubmitting. The body is capped at 420dp and scrolls, so a long list of unanswered numbers
    // cannot push the buttons off screen.
    AlertDialog(
        onDismissRequest = { if (!isSubmitting) onDismiss() },
        title = { Text("Submit exam?") },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 420.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    uiTitleWords("Review your attempt summary before final submission."),
                    color = ExamCbtColors.muted,
                    fontSize = 13.sp,
                    lineHeight = 18.sp,
                )
                // Each tile has weight(1f), so the two tiles in a row split the width left after
                // the 8dp gap evenly, whatever digits they show.
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    SummaryStatTile(
                        label = uiTitleWords("Attempted"),
                        value = attempted.toString(),
                        bg = Color(0xFFECFDF5),
                        border = Color(0xFFA7F3D0),
                        labelColor = Color(0xFF047857),
                        valueColor = Color(0xFF065F46),
                        modifier = Modifier.weight(1f),
                    )
                    SummaryStatTile(
                        label = uiTitleWords("Not attempted"),
                        value = notAttempted.toString(),
                        bg = Color(0xFFFFF7ED),
                        border = Color(0xFFFED7AA),
                        labelColor = Color(0xFFC2410C),
                        valueColor = Color(0xFF9A3412),
                        modifier = Modifier.weight(1f),
                    )
                }
                // The second row has the same layout as the first: bookmarked and not-visited
                // counts side by side.
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    SummaryStatTile(
                        label = uiTitleWords("Marked"),
                        value = markedCount.toString(),
                        bg = Color(0xFFEFF6FF),
                        border = Color(0xFFBFDBFE),
                        labelColor = Color(0xFF1D4ED8),
                        valueColor = Color(0xFF1E40AF),
                        modifier = Modifier.weight(1f),
                    )
                    SummaryStatTile(
                        label = uiTitleWords("Not visited"),
                        value = notVisitedCount.toString(),
                        bg = Color(0xFFF1F5F9),
                        border = Color(0xFFCBD5E1),
                        labelColor = Color(0xFF475569),
                        valueColor = Color(0xFF0F172A),
                        modifier = Modifier.weight(1f),
                    )
                }
                // total is the size of the questions list, so an empty list shows 0 here and takes
                // the all-answered branch below.
                Text(
                    uiTitleWords("Total questions: $total"),
                    color = ExamCbtColors.ink,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // With no unanswered questions, the list of numbers is replaced by a
                // ready-to-submit message. An empty question list also lands here, because it has
                // no unanswered positions.
                if (notAttemptedIndexes.isNotEmpty()) {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(
                            uiTitleWords("Not attempted questions"),
                            color = Color(0xFF9A3412),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        // FlowRow wraps the 34dp circles onto new lines when they do not fit one
                        // row, keeping the order of the questions list.
                        FlowRow(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                        ) {
                            for (n in notAttemptedIndexes) {
                                Box(
                                    modifier = Modifier
                                        .size(34.dp)
                                        .border(1.dp, Color(0xFFFDBA74), CircleShape)
                                        .background(Color(0xFFFFF7ED), CircleShape),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    // This shows the position within the questions list, which is
                                    // the number the student sees, not the question id.
                                    Text(
                                        "$n",
                                        color = Color(0xFF9A3412),
                                        fontSize = 12.sp,
                                        fontWeight = FontWeight.Bold,
                                    )
                                }
                            }
                        }
                    }
                } else {
                    Text(
                        uiTitleWords("All questions have an answer. You can submit now."),
                        color = Color(0xFF047857),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                // Adds a small gap below the last item, on top of the 12dp spacing the column
                // already puts between children.
                Spacer(Modifier.height(2.dp))
            }
        },
        confirmButton = {
            Button(
                onClick = onConfirmSubmit,
                enabled = !isSubmitting,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF059669),
                    contentColor = Color.White,
                    disabledContainerColor = Color(0xFFA7F3D0),
                ),
            ) {
                // The label switches to the in-progress text together with disabling the button,
                // so a second tap cannot fire onConfirmSubmit again while isSubmitting is set.
                Text(
                    if (isSubmitting) uiTitleWords("Submitting…") else uiTitleWords("Yes, submit exam"),
                    fontWeight = FontWeight.Bold,
                )
            }
        },
        dismissButton = {
            OutlinedButton(
                onClick = onDismiss,
                enabled = !isSubmitting,
                shape = RoundedCornerShape(12.dp),
                border = BorderStroke(1.dp, Color(0xFFCBD5E1)),
            ) {
                Text("Go back", color = ExamCbtColors.ink)
            }
        },
        shape = RoundedCornerShape(20.dp),
        containerColor = Color.White,
    )
}

/**
 * Draws one labelled count box. Colours come from the caller, and the modifier is applied first so
 * the parent Row can give it a weight before border, background and padding are added.
 */
@Composable
private fun SummaryStatTile(
    label: String,
    value: String,
    bg: Color,
    border: Color,
    labelColor: Color,
    valueColor: Color,
    modifier: Modifier = Modifier,
) {
    // The border and the background use the same 12dp rounded shape, so the fill stays inside the
    // outline's corners. Padding comes last, so only the text is inset by 10dp, not the border.
    Column(
        modifier = modifier
            .border(1.dp, border, RoundedCornerShape(12.dp))
            .background(bg, RoundedCornerShape(12.dp))
            .padding(horizontal = 10.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // The label is upper-cased here, so any casing applied by uiTitleWords at the call site
        // does not show on screen.
        Text(
            label.uppercase(),
            color = labelColor,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.4.sp,
        )
        // The count is passed in as a string that the caller has already formatted. The tile shows
        // it in a large, heavy font without parsing it.
        Text(
            value,
            color = valueColor,
            fontSize = 22.sp,
            fontWeight = FontWeight.ExtraBold,
        )
    }
}
