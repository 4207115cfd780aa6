/*
 * Builds the student results screen as one scrolling column: a header, a score card for one
 * selected attempt, and the list of past attempts. StudentResultScreen chooses the attempt to show
 * from a remembered id, the passed report and the history. It finds that attempt's breakdown in
 * reports by id, or else by exam and submission time. ResultScoreCard draws the percentage ring,
 * score text, stat tiles and review button, and ResultRecentExamRow draws one clickable attempt
 * row. resultPercentage drives both the ring and the choice of the best attempt.
 */
package com.talvano.app.ui.student.results

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvano.app.network.model.ExamResultPayload
import com.talvano.app.network.model.PerformanceExamAttempt
import com.talvano.app.ui.common.MateScreenHeader
import com.talvano.app.ui.common.displayTitleCase
import com.talvano.app.ui.common.formatResultSubmittedDisplay
import com.talvano.app.ui.common.formatResultSummary
import com.talvano.app.ui.common.uiTitleWords
import com.talvano.app.ui.theme.MahatetBrand
import java.util.Locale

/** The exam's own name when the result carries one, else [fallbackName]. */
internal fun examResultDisplayTitle(r: ExamResultPayload, fallbackName: String): String =
    displayTitleCase(r.exam?.name?.takeIf { it.isNotBlank() } ?: fallbackName)

/** The server's percentage, else score over max score (null when neither is usable). */
internal fun resultPercentage(r: ExamResultPayload): Double? =
    r.percentage ?: r.score?.let { s -> r.max_score?.takeIf { it > 0.0 }?.let { s / it * 100.0 } }

/**
 * The score of the selected attempt (the one just submitted until a history row is tapped) with
 * its breakdown from the performance report, and the attempt history below.
 */
@Composable
fun StudentResultScreen(
    studentName: String,
    examName: String?,
    report: ExamResultPayload?,
    history: List<ExamResultPayload>,
    historyLoading: Boolean,
    onHistoryTap: (ExamResultPayload) -> Unit,
    onReviewAnswers: (() -> Unit)?,
    reports: List<PerformanceExamAttempt>,
) {
    // A null exam name falls back to "Exam"; a blank exam name inside a result is handled
    // separately by examResultDisplayTitle.
    val fallbackName = examName ?: "Exam"
    // Keyed on the report's id, so a new report resets the selection to itself; until then a
    // tapped history row can change the selection.
    val selectedAttemptId = remember(report?.id) { mutableStateOf(report?.id) }
    // Null ids never match. If the selected id is not in the history yet (say id 7 while the
    // history is still loading), the report is shown, and with no report the first history row is
    // shown.
    val selected = history.firstOrNull { it.id != null && it.id == selectedAttemptId.value } ?: report ?: history.firstOrNull()
    // The best percentage of the history is marked as the top attempt.
    val spotlight = history.maxByOrNull { resultPercentage(it) ?: -1.0 }
    // The selection state object is passed in rather than used as a key, so a tap that changes the
    // selection does not rebuild the item content.
    val itemContent = remember(history, fallbackName, spotlight, onHistoryTap) {
        StudentResultItemContent(history, fallbackName, spotlight, selectedAttemptId, onHistoryTap)
    }
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(ResultsPalette.bgTop, ResultsPalette.bgMid, ResultsPalette.bgBottom))),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The student name goes into the subtitle as given.
        item {
            MateScreenHeader(title = "Results", subtitle = "Scores and recent attempts · $studentName")
        }
        // With no report and an empty history, nothing is selected and no score card is drawn.
        if (selected != null) {
            item {
                // resultPercentage gives, for example, 75.0 for score 18 over max_score 24 when
                // the server sends no percentage.
                ResultScoreCard(
                    result = selected,
                    title = examResultDisplayTitle(selected, fallbackName),
                    attempt = reports.firstOrNull { it.id == selected.id }
                        ?: reports.firstOrNull { it.exam_id == selected.exam_id && it.submitted_at == selected.submitted_at },
                    // The answer key in the state belongs to the attempt just submitted.
                    onReviewAnswers = onReviewAnswers?.takeIf { report != null && selected.id == report.id },
                )
            }
        }
        // The heading is shown even while the history is loading or empty.
        item {
            Text(uiTitleWords("Recent attempts"), color = ResultsPalette.slate900, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
        }
        when {
            // The spinner shows only when nothing is loaded yet; a reload that already has rows
            // keeps showing those rows.
            historyLoading && history.isEmpty() -> item {
                Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = MahatetBrand)
                }
            }
            // Reached only when loading has finished with no rows.
            history.isEmpty() -> item {
                Text("No attempts yet.", color = ResultsPalette.slate500, fontSize = 13.sp)
            }
            else -> items(count = history.size) { index -> itemContent(this, index) }
        }
    }
}

/**
 * Shows one attempt: a ring and a rounded percentage on the left, with title, score summary and
 * submission time beside them. Below these come four stat tiles when a breakdown was found, and a
 * review button when a callback is given.
 */
@Composable
private fun ResultScoreCard(
    result: ExamResultPayload,
    title: String,
    attempt: PerformanceExamAttempt?,
    onReviewAnswers: (() -> Unit)?,
) {
    // Null when the result has neither a percentage nor a positive max score; the ring then stays
    // empty and the label shows a dash.
    val pct = resultPercentage(result)
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        color = ResultsPalette.white,
        border = BorderStroke(1.dp, ResultsPalette.slate200),
        shadowElevation = 2.dp,
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(88.dp), contentAlignment = Alignment.Center) {
                    // The ring fills as a fraction of 100 and is clamped to 0..1, so 120% shows a
                    // full ring while the label still reads 120%.
                    CircularProgressIndicator(
                        progress = ((pct ?: 0.0) / 100.0).toFloat().coerceIn(0f, 1f),
                        modifier = Modifier.size(88.dp),
                        color = MahatetBrand,
                        strokeWidth = 8.dp,
                        trackColor = ResultsPalette.ringTrack,
                        strokeCap = StrokeCap.Round,
                    )
                    // US locale with no decimals rounds the value, so 74.6 reads "75%".
                    Text(
                        pct?.let { String.format(Locale.US, "%.0f%%", it) } ?: "—",
                        color = ResultsPalette.slate900,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.ExtraBold,
                    )
                }
                // The weight lets the text column take the width left after the 88 dp ring.
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(title, color = ResultsPalette.slate900, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    // Without the percentage, the summary gives the score (over the max score).
                    Text(
                        "${uiTitleWords("Score")} ${formatResultSummary(result.copy(percentage = null))}",
                        color = ResultsPalette.slate700,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // The raw submitted_at value is passed as is; formatting it is left to
                    // formatResultSubmittedDisplay.
                    Text(formatResultSubmittedDisplay(result.submitted_at), color = ResultsPalette.slate500, fontSize = 12.sp)
                }
            }
            // Tiles appear only when a breakdown row matched the attempt.
            if (attempt != null) {
                // Four tiles with equal weight split the row evenly.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    ResultStatTile("Correct", attempt.correct.toString(), Color(0xFF15803D), Modifier.weight(1f))
                    ResultStatTile("Wrong", attempt.wrong.toString(), Color(0xFFB42318), Modifier.weight(1f))
                    ResultStatTile("Skipped", attempt.skipped.toString(), ResultsPalette.slate500, Modifier.weight(1f))
                    // Accuracy is rounded to a whole percent in the US locale, the same way as the
                    // ring label.
                    ResultStatTile("Accuracy", String.format(Locale.US, "%.0f%%", attempt.accuracy_pct), MahatetBrand, Modifier.weight(1f))
                }
            }
            // The caller passes a callback only for the attempt just submitted, so older attempts
            // get no button.
            if (onReviewAnswers != null) {
                Button(
                    onClick = onReviewAnswers,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = MahatetBrand, contentColor = Color.White),
                ) {
                    Text(uiTitleWords("Review answers"), fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/**
 * A small tile with the figure in the tint colour above a one-line label; the caller sets its
 * width through the modifier.
 */
@Composable
private fun ResultStatTile(label: String, value: String, tint: Color, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .background(ResultsPalette.slate50, RoundedCornerShape(12.dp))
            .padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The value is drawn as given, with no formatting here.
        Text(value, color = tint, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
        // uiTitleWords is applied to the label, and maxLines keeps a long label from making the
        // tile taller.
        Text(uiTitleWords(label), color = ResultsPalette.slate500, fontSize = 10.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
    }
}

/** One row of the attempt history: exam, date and percentage; the best attempt gets a trophy. */
@Composable
internal fun ResultRecentExamRow(
    title: String,
    whenLabel: String,
    scorePercentLabel: String,
    isTopPerformer: Boolean,
    onClick: () -> Unit,
) {
    // The whole card is the tap target.
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        color = ResultsPalette.white,
        border = BorderStroke(1.dp, ResultsPalette.slate200),
    ) {
        Row(
            Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1 pushes the trophy and the score pill to the end of the row, and the title
            // is cut to one line.
            Column(Modifier.weight(1f)) {
                Text(title, color = ResultsPalette.slate900, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(whenLabel, color = ResultsPalette.slate500, fontSize = 12.sp)
            }
            // isTopPerformer is supplied by the caller.
            if (isTopPerformer) {
                Icon(Icons.Filled.EmojiEvents, contentDescription = uiTitleWords("Best attempt"), tint = Color(0xFFF59E0B), modifier = Modifier.size(20.dp))
            }
            // A 999 dp corner radius is far beyond the pill's height, so its ends are fully round.
            Surface(shape = RoundedCornerShape(999.dp), color = ResultsPalette.slate100) {
                Text(
                    scorePercentLabel,
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                    color = ResultsPalette.slate900,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.ExtraBold,
                )
            }
        }
    }
}
