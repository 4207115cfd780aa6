/*
 * Draws the student's home tab only from the lists and callbacks it receives, and keeps no state
 * of its own beyond scroll positions. The countdown and the date chip both come from
 * mahatetExamDateIso through MahatetExamSchedule. Tile counts come from list sizes. Every tile,
 * card and list sends a tap to one of the onOpen callbacks. PullToRefreshBox shows the refreshing
 * flag and calls onRefresh, and only the caller can set refreshing back to false. The helpers
 * below are shared building blocks, and the name list draws nothing when it has no names.
 */
package com.talvano.app.ui.student

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvano.app.network.model.ExamSeriesRow
import com.talvano.app.network.model.ExamSummary
import com.talvano.app.network.model.SubscriptionPaperItem
import com.talvano.app.ui.common.MahatetExamSchedule
import com.talvano.app.ui.common.OfficialExamNotice
import com.talvano.app.ui.common.displayTitleCase
import com.talvano.app.ui.common.uiTitleWords
import com.talvano.app.ui.student.exam.StudentExamCarouselCard
import com.talvano.app.ui.theme.MahatetCardBorder
import com.talvano.app.ui.theme.MahatetInk
import com.talvano.app.ui.theme.MahatetMuted
import com.talvano.app.ui.theme.crackTetCtaBrush
import com.talvano.app.ui.theme.crackTetDashboardHeroBrush

/** Section title with a one-line subtitle. */
@Composable
internal fun SectionLabel(title: String, subtitle: String) {
    // Title stacked above a smaller muted subtitle, with no spacing or click handling of its own.
    Column {
        Text(title, color = MahatetInk, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
        Text(subtitle, color = MahatetMuted, fontSize = 12.sp)
    }
}

/**
 * The student's home tab: name and exam-date countdown (the date comes from the backend and
 * falls back to [MahatetExamSchedule]'s fixed date), the exams, papers and series, and tiles that
 * open the other tabs. Pulling down calls [onRefresh].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StudentDashboardScreen(
    exams: List<ExamSummary>,
    subscriptionPapers: List<SubscriptionPaperItem>,
    examSeries: List<ExamSeriesRow>,
    mahatetExamDateIso: String?,
    refreshing: Boolean,
    onRefresh: () -> Unit,
    onOpenExams: () -> Unit,
    onOpenExamSeries: () -> Unit,
    onOpenCompletePaper: () -> Unit,
    onOpenMyExams: () -> Unit,
    onOpenSubscriptions: () -> Unit,
    onOpenLeaderboard: () -> Unit,
    onOpenReports: () -> Unit,
    onOpenOffers: () -> Unit,
    studentName: String,
) {
    // Recomputed from today's date on every recomposition. A missing backend date uses the
    // schedule's fixed date.
    val daysLeft = MahatetExamSchedule.daysRemainingFromToday(mahatetExamDateIso)
    // The indicator only mirrors refreshing. The caller must clear that flag once its reload ends,
    // or the spinner stays.
    PullToRefreshBox(isRefreshing = refreshing, onRefresh = onRefresh, modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // Hero block clipped to rounded corners before the gradient is drawn, so the brush
            // follows the curve.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(20.dp))
                    .background(crackTetDashboardHeroBrush())
                    .padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // A blank name shows as "Student". The name is title-cased either way.
                Text(displayTitleCase(studentName.ifBlank { "Student" }), color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
                Text(
                    "MAHATET \u00b7 ${MahatetExamSchedule.formatExamChipDate(mahatetExamDateIso)}",
                    color = Color(0xFF7DD3FC),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                )
                // The number is shown exactly as computed, for example 30 gives "30 days to go".
                Text("$daysLeft days to go", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Taps are handled by the wrapping Box, so the shared button content stays
                    // free of callbacks. Take-exam goes to onOpenExams and the store goes to
                    // onOpenExamSeries.
                    Box(Modifier.weight(1f).clickable(onClick = onOpenExams)) { StudentDashboardScreenLambdas.takeExamButton() }
                    Box(Modifier.weight(1f).clickable(onClick = onOpenExamSeries)) { StudentDashboardScreenLambdas.storeButton() }
                }
            }
            OfficialExamNotice()
            StudentDashboardScreenLambdas.quickAccessHeader()
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Counts are plain list sizes. For example, three exams show "3".
                DashboardTile("Exams", exams.size, onOpenExams, Modifier.weight(1f))
                DashboardTile("Exam series", examSeries.size, onOpenExamSeries, Modifier.weight(1f))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Counts only series the student can access. For example, five series with two
                // accessible gives "2", and a tap opens My Exams.
                DashboardTile("My Exams", examSeries.count { it.hasSeriesAccess }, onOpenMyExams, Modifier.weight(1f))
                // A null count shows just the label, because this tile has no list to count.
                DashboardTile("Complete Paper", null, onOpenCompletePaper, Modifier.weight(1f))
            }
            // The carousel appears only when there are exams. Each card is 280dp wide and the row
            // scrolls sideways.
            if (exams.isNotEmpty()) {
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Start and pay on a dashboard card both open the exams tab, and canResume is
                    // false, so no exam starts or payment begins from here.
                    exams.forEachIndexed { index, exam ->
                        StudentExamCarouselCard(
                            exam = exam,
                            index = index,
                            accentPairs = emptyList(),
                            startButtonBrush = crackTetCtaBrush(),
                            canResume = false,
                            onStartExam = { onOpenExams() },
                            onPayToUnlock = { onOpenExams() },
                            modifier = Modifier.width(280.dp),
                        )
                    }
                }
            }
            // The paper and series cards each vanish when their list is empty, because
            // DashboardNameList returns early.
            DashboardNameList("Papers", subscriptionPapers.map { it.name }, onOpenSubscriptions)
            DashboardNameList("Exam series", examSeries.map { it.name }, onOpenExamSeries)
            StudentDashboardScreenLambdas.progressHeader()
            // The Box wrapper gives the shared leaderboard card its tap target.
            Box(Modifier.clickable(onClick = onOpenLeaderboard)) { StudentDashboardScreenLambdas.leaderboardCard() }
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // The same exams destination as the hero's take-exam button, reached from the
                // progress section.
                Box(Modifier.weight(1f).clickable(onClick = onOpenExams)) { StudentDashboardScreenLambdas.openExamsTile() }
                Box(Modifier.weight(1f).clickable(onClick = onOpenReports)) { StudentDashboardScreenLambdas.reportsTile() }
            }
            // Full-width tile with no count. It only opens offers.
            DashboardTile("Offers & notices", null, onOpenOffers, Modifier.fillMaxWidth())
        }
    }
}

/** A white tile with an optional count above its label. */
@Composable
private fun DashboardTile(label: String, count: Int?, onClick: () -> Unit, modifier: Modifier) {
    // A Surface with onClick is clickable itself, so tiles need no extra clickable modifier.
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        color = Color.White,
        border = BorderStroke(1.dp, MahatetCardBorder),
    ) {
        Column(Modifier.padding(horizontal = 14.dp, vertical = 12.dp)) {
            // Only null hides the number. A zero count still shows "0".
            if (count != null) {
                Text("$count", color = MahatetInk, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
            }
            Text(uiTitleWords(label), color = MahatetMuted, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/** A card listing [names] under [title]; tapping it calls [onOpen]. Nothing is shown for no names. */
@Composable
private fun DashboardNameList(title: String, names: List<String>, onOpen: () -> Unit) {
    // Returning before any UI is emitted means an empty list leaves no gap or empty card in the
    // column.
    if (names.isEmpty()) return
    Surface(
        onClick = onOpen,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = Color.White,
        border = BorderStroke(1.dp, MahatetCardBorder),
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(uiTitleWords(title), color = MahatetInk, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            // Every name is title-cased one per line, and the whole card opens the same
            // destination.
            names.forEach { Text(displayTitleCase(it), color = MahatetMuted, fontSize = 13.sp) }
        }
    }
}
