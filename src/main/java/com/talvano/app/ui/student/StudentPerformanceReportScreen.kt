/*
 * Renders the student performance report as a single lazy list. StudentPerformanceReportScreen
 * builds the list inside StudentReportPage in a fixed order: the header and period chips first,
 * then either a loading spinner or the report cards, and the Results / Open exams buttons last.
 * Each report card is a ReportCard. Percentages go through pctLabel, either directly or via
 * ScoreBar, which also draws a clamped bar. A section is dropped when its data is null or empty,
 * so a sparse payload gives a short page. The caller owns the period, the loading flag and the
 * payload; period changes and refreshes go back out through callbacks.
 */
package com.talvano.app.ui.student

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvano.app.AppScreenLambdas
import com.talvano.app.network.model.PerformanceExamAttempt
import com.talvano.app.network.model.PerformanceReportPayload
import com.talvano.app.ui.common.uiTitleWords
import com.talvano.app.ui.theme.MahatetCardBorder
import com.talvano.app.ui.theme.MahatetIndigo
import com.talvano.app.ui.theme.MahatetInk
import com.talvano.app.ui.theme.MahatetMuted
import com.talvano.app.ui.theme.MahatetNavy
import java.util.Locale

/** Periods offered by the report and the leaderboard; the keys are what the backend takes. */
internal val studentReportPeriods = listOf("overall" to "All time", "30d" to "30 days", "7d" to "7 days")

/** One chip per period; tapping the selected one does nothing. */
@Composable
internal fun StudentPeriodChips(period: String, onPeriodChange: (String) -> Unit) {
    // The chips follow the order of studentReportPeriods, so adding a pair there adds a chip here
    // with no other change.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each entry is destructured into the backend key, which is compared with period, and the
        // label, which is what the user sees.
        studentReportPeriods.forEach { (key, label) ->
            FilterChip(
                selected = period == key,
                onClick = { if (period != key) onPeriodChange(key) },
                label = { Text(uiTitleWords(label)) },
            )
        }
    }
}

/** The page shared by the report, the leaderboard and the offers: a soft wash behind a padded list. */
@Composable
internal fun StudentReportPage(spacing: Dp, content: LazyListScope.() -> Unit) {
    // The gradient is drawn on the outer Box rather than on the list, so it stays still while the
    // items scroll over it.
    Box(
        Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFFF8FAFF), Color(0xFFEEF2FF), Color(0xFFFDF4FF)))),
    ) {
        // contentPadding is applied inside the scrollable area, so items can scroll through the
        // padding instead of being clipped at a fixed inset. The gap between items is whatever the
        // caller passes; the report passes 12dp.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(spacing),
            content = content,
        )
    }
}

/** Heading row shared by the report and the leaderboard: title, subtitle and Refresh or a spinner. */
@Composable
internal fun StudentReportHeader(title: String, subtitle: String, loading: Boolean, onRefresh: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        // weight(1f) gives the text column all the width the trailing button or spinner leaves, so
        // a long title wraps instead of pushing the button off screen.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(uiTitleWords(title), fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, color = Color(0xFF111827))
            // A blank subtitle emits nothing, so spacedBy adds no empty gap under the title.
            if (subtitle.isNotBlank()) Text(subtitle, fontSize = 13.sp, color = MahatetMuted)
        }
        // The button is replaced, not disabled, while loading, so a second refresh cannot start.
        if (loading) {
            // The start padding keeps the spinner off the text column, as the TextButton's own
            // inner padding does for the button.
            CircularProgressIndicator(Modifier.padding(start = 8.dp).size(28.dp), color = MahatetIndigo, strokeWidth = 3.dp)
        } else {
            TextButton(onClick = onRefresh, content = AppScreenLambdas.MainActivityScreens.refreshButtonLabel)
        }
    }
}

/**
 * Formats with one decimal and a literal percent sign. Locale.US keeps the decimal separator a dot
 * on every device locale: 72.36 gives "72.4%". The value is not clamped, so 105.0 gives "105.0%".
 * A null value gives an em dash.
 */
internal fun pctLabel(value: Double?): String =
    value?.let { String.format(Locale.US, "%.1f%%", it) } ?: "\u2014"

/**
 * The white, bordered card that holds each report section. The content lambda runs in the card's
 * ColumnScope, so the caller's texts and bars stack under the title with the same 6dp gap.
 */
@Composable
private fun ReportCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = Color.White,
        border = BorderStroke(1.dp, MahatetCardBorder),
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(uiTitleWords(title), color = MahatetInk, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
            content()
        }
    }
}

/**
 * A label and a percentage on one row, a bar under them, and an optional note.
 */
@Composable
private fun ScoreBar(label: String, pct: Double, note: String) {
    Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
        Row(Modifier.fillMaxWidth()) {
            Text(label, Modifier.weight(1f), color = MahatetInk, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            // The text shows the raw value while the bar is clamped. For 105 the text reads
            // "105.0%" and the bar is full; for -3 the bar is empty.
            Text(pctLabel(pct), color = MahatetNavy, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
        // The bar takes a fraction, so 42.5 becomes 0.425.
        LinearProgressIndicator(
            progress = { (pct / 100.0).coerceIn(0.0, 1.0).toFloat() },
            modifier = Modifier.fillMaxWidth(),
            color = MahatetIndigo,
            trackColor = Color(0xFFEEF2FF),
        )
        // Callers that have no note pass "", and no note line is drawn for them.
        if (note.isNotBlank()) Text(note, color = MahatetMuted, fontSize = 12.sp, lineHeight = 16.sp)
    }
}

/**
 * One submitted attempt: name, optional submitted label and answer counts on the left, and the
 * percentage on the right.
 */
@Composable
private fun ExamAttemptCard(attempt: PerformanceExamAttempt) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = Color.White,
        border = BorderStroke(1.dp, MahatetCardBorder),
    ) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets the text column take the free width, so the percentage keeps its
            // natural width at the right edge.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Text(attempt.exam_name, color = MahatetInk, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                if (attempt.submitted_label.isNotBlank()) Text(attempt.submitted_label, color = MahatetMuted, fontSize = 12.sp)
                Text(
                    "${attempt.correct} correct \u00b7 ${attempt.wrong} wrong \u00b7 ${attempt.skipped} skipped",
                    color = Color(0xFF475569),
                    fontSize = 12.sp,
                )
            }
            // Uses the same one-decimal format as the report cards, so scores read the same in
            // both places.
            Text(pctLabel(attempt.percentage), color = MahatetNavy, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
        }
    }
}

/**
 * The student's performance report for one period: preparation score, MCQ, marks and time summaries,
 * indicators, subjects, recommendations and the submitted attempts.
 */
@Composable
fun StudentPerformanceReportScreen(
    report: PerformanceReportPayload?,
    loading: Boolean,
    onRefresh: () -> Unit,
    onOpenResults: () -> Unit,
    onOpenExams: () -> Unit,
    period: String,
    onPeriodChange: (String) -> Unit,
) {
    // examAttemptsOrEmpty is only reached when report is non-null. orEmpty turns the null from a
    // missing report into an empty list, so attempts is never null.
    val attempts = report?.examAttemptsOrEmpty().orEmpty()
    StudentReportPage(12.dp) {
        item { StudentReportHeader("Reports", "Track scores, weak areas, and ranks", loading, onRefresh) }
        item { StudentPeriodChips(period, onPeriodChange) }
        // When there is no report and nothing is loading, the page shows only the header, the
        // chips and the buttons, with no error text.
        if (report == null) {
            if (loading) {
                item {
                    Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = MahatetIndigo)
                    }
                }
            }
        } else {
            item {
                ReportCard("Preparation score") {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // The score goes through pctLabel, so it is shown with one decimal, as on
                        // every other card.
                        Text(pctLabel(report.overall_preparation_score), color = MahatetNavy, fontSize = 28.sp, fontWeight = FontWeight.Black)
                        Text(report.overall_status, color = MahatetIndigo, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }
                    if (report.overall_explanation.isNotBlank()) {
                        Text(report.overall_explanation, color = Color(0xFF475569), fontSize = 12.sp, lineHeight = 17.sp)
                    }
                    // The rank line needs both rank and rank.current to be non-null; otherwise it
                    // is left out.
                    report.rank?.current?.let { Text("Rank #$it", color = MahatetInk, fontSize = 13.sp, fontWeight = FontWeight.SemiBold) }
                }
            }
            val mcq = report.mcq_summary
            val marks = report.marks_summary
            val time = report.time_summary
            // The Summary card appears when at least one of the three summaries exists. Inside it,
            // each summary shows on its own, so the card can hold any subset of them.
            if (mcq != null || marks != null || time != null) {
                item {
                    ReportCard("Summary") {
                        mcq?.let {
                            Text(
                                "${it.exams_attempted} exams \u00b7 ${it.attempted}/${it.questions_total} attempted \u00b7 " +
                                    "${it.correct} correct \u00b7 ${it.wrong} wrong \u00b7 ${it.skipped} skipped",
                                color = Color(0xFF475569),
                                fontSize = 12.sp,
                            )
                            // An empty note means the accuracy bar has no line under it.
                            ScoreBar("Accuracy", it.accuracy_pct, "")
                        }
                        marks?.let {
                            // The label shows the raw net and maximum marks, while the bar and the
                            // figure use marks_pct.
                            ScoreBar("Net marks ${it.net_marks} / ${it.max_marks}", it.marks_pct, "")
                        }
                        // The time line needs total_label. The per-exam average is added only when
                        // it is present, so with both labels the line reads "Time: <total> · <avg>
                        // per exam".
                        time?.total_label?.let {
                            Text("Time: $it" + (time.avg_exam_label?.let { a -> " \u00b7 $a per exam" } ?: ""), color = Color(0xFF475569), fontSize = 12.sp)
                        }
                    }
                }
            }
            if (report.indicatorsOrEmpty().isNotEmpty()) {
                item {
                    ReportCard("Indicators") {
                        report.indicatorsOrEmpty().forEach { ScoreBar(it.label, it.score, it.explanation) }
                    }
                }
            }
            if (report.subjectsOrEmpty().isNotEmpty()) {
                item {
                    ReportCard("Subjects") {
                        report.subjectsOrEmpty().forEach {
                            // The note shows the raw counts behind the bar, for example "18/24
                            // correct" next to the subject's accuracy.
                            ScoreBar(it.name, it.accuracy_pct, "${it.correct}/${it.attempted} correct")
                        }
                    }
                }
            }
            if (report.recommendationsOrEmpty().isNotEmpty()) {
                item {
                    ReportCard("Recommendations") {
                        report.recommendationsOrEmpty().forEach {
                            Text("\u2022 $it", color = Color(0xFF475569), fontSize = 13.sp, lineHeight = 18.sp)
                        }
                    }
                }
            }
            // The heading is shown for every loaded report, even one with no attempts.
            item {
                Text(uiTitleWords("Exam attempts"), color = Color(0xFF0F172A), fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
            }
            // LazyColumn keys must be unique, so each attempt id has to appear only once in the
            // list. The other items use default keys.
            items(attempts, key = { "attempt-${it.id}" }) { ExamAttemptCard(it) }
        }
        // The navigation buttons sit outside the report branch, so they stay usable while loading
        // and when no report has arrived.
        item {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Button(
                    onClick = onOpenResults,
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = MahatetNavy),
                ) { Text(uiTitleWords("Results"), fontWeight = FontWeight.Bold) }
                OutlinedButton(
                    onClick = onOpenExams,
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(12.dp),
                ) { Text(uiTitleWords("Open exams"), fontWeight = FontWeight.SemiBold) }
            }
        }
    }
}
