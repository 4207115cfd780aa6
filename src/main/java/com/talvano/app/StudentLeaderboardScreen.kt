/*
 * Builds a leaderboard page from an optional payload: a header with refresh, period chips, an
 * optional demo-data notice, a summary card for the viewing student, and then one row per ranked
 * entry. The screen keeps no state of its own. The caller owns the period and the loading flag,
 * and receives chip changes through onPeriodChange and refresh taps through onRefresh. When there
 * is no payload, a spinner stands in for the summary card, but only while loading. LeaderboardRow
 * draws each entry and highlights the one flagged is_you.
 */
package com.talvano.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvano.app.network.model.LeaderboardRowItem
import com.talvano.app.network.model.StudentLeaderboardPayload
import com.talvano.app.ui.student.StudentPeriodChips
import com.talvano.app.ui.student.StudentReportHeader
import com.talvano.app.ui.student.StudentReportPage
import com.talvano.app.ui.student.pctLabel
import com.talvano.app.ui.theme.MahatetBrand
import com.talvano.app.ui.theme.MahatetCardBorder
import com.talvano.app.ui.theme.MahatetIndigo
import com.talvano.app.ui.theme.MahatetInk
import com.talvano.app.ui.theme.MahatetMuted
import com.talvano.app.ui.theme.MahatetNavy

/** Ranks by average percentage for one period; the student's own row carries the "You" badge. */
@Composable
fun StudentLeaderboardScreen(
    payload: StudentLeaderboardPayload?,
    loading: Boolean,
    period: String,
    onPeriodChange: (String) -> Unit,
    onRefresh: () -> Unit,
) {
    // A null payload and null rows both become an empty list, so the items call at the end always
    // has a list to draw.
    val rows = payload?.rows.orEmpty()
    StudentReportPage(10.dp) {
        // With no payload the header gets an empty subtitle, and it shows up once the payload
        // supplies scope_description.
        item { StudentReportHeader("Leaderboard", payload?.scope_description.orEmpty(), loading, onRefresh) }
        item { StudentPeriodChips(period, onPeriodChange) }
        // Compared with true because the flag is read through the nullable payload, so a missing
        // payload skips the notice.
        if (payload?.has_demo_data == true) {
            item(content = AppScreenLambdas.MainActivityScreens.demoEntriesNoticeItem)
        }
        // The summary card shows whenever a payload exists, even during a reload. The spinner
        // shows only when there is no payload and loading is true. With neither, only the header,
        // the chips and an empty row list remain.
        if (payload != null) {
            item {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    color = Color.White,
                    border = BorderStroke(1.dp, MahatetCardBorder),
                ) {
                    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // A null your_rank reads "Not ranked yet", while rank 7 reads "Your rank
                        // #7".
                        Text(
                            payload.your_rank?.let { "Your rank #$it" } ?: "Not ranked yet",
                            color = MahatetInk,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.ExtraBold,
                        )
                        // The trim applies only to the second template and drops its trailing
                        // space when the scope label is empty. For example, 42, 120 and "" give
                        // "42 on board · 120".
                        Text(
                            "${payload.participants_on_board} on board \u00b7 " +
                                "${payload.registered_students_total} ${payload.registered_students_scope_label}".trim(),
                            color = MahatetMuted,
                            fontSize = 12.sp,
                        )
                        // This line shows only when your_avg_pct is present. A missing exam count
                        // prints 0, and the percentile suffix is added only when percentile is
                        // non-null.
                        payload.your_avg_pct?.let {
                            Text(
                                "Average ${pctLabel(it)} over ${payload.your_exams_taken ?: 0} exams" +
                                    (payload.percentile?.let { p -> " \u00b7 percentile ${pctLabel(p)}" } ?: ""),
                                color = Color(0xFF475569),
                                fontSize = 12.sp,
                            )
                        }
                        // Nothing is drawn when compare_similar or its message is missing, or when
                        // the message is blank.
                        payload.compare_similar?.message?.takeIf { it.isNotBlank() }?.let {
                            Text(it, color = Color(0xFF475569), fontSize = 12.sp)
                        }
                    }
                }
            }
        } else if (loading) {
            item {
                Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = MahatetIndigo)
                }
            }
        }
        // Each key joins rank and student id, for example "3-881". Lazy list keys must be unique,
        // so rows must not repeat a rank–student pair.
        items(rows, key = { "${it.rank}-${it.student_id}" }) { LeaderboardRow(it) }
    }
}

/**
 * One entry: a rank circle, the name with an optional badge, the exam count, and the average
 * percentage at the right edge. The is_you flag changes both the fill and the border.
 */
@Composable
private fun LeaderboardRow(row: LeaderboardRowItem) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = if (row.is_you) Color(0xFFE0F2FE) else Color.White,
        border = BorderStroke(1.dp, if (row.is_you) MahatetBrand else MahatetCardBorder),
    ) {
        Row(
            Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Any rank of 3 or below gets the alternate circle fill, and every other rank gets the
            // default.
            Box(
                Modifier
                    .size(34.dp)
                    .background(if (row.rank <= 3) Color(0xFFFEF3C7) else Color(0xFFEEF2FF), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Text("${row.rank}", color = MahatetNavy, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
            }
            // The weight gives the name column all leftover width, which pushes the percentage to
            // the right edge.
            Column(Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(row.student_name, color = MahatetInk, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    if (row.is_you) {
                        // The badge text is white and sets no background, so the Surface supplies it.
                        Surface(
                            shape = RoundedCornerShape(8.dp),
                            color = MahatetBrand,
                            content = AppScreenLambdas.MainActivityScreens.youBadgeLabel,
                        )
                    }
                }
                Text("${row.exams_taken} exams", color = MahatetMuted, fontSize = 12.sp)
            }
            Text(pctLabel(row.avg_pct), color = MahatetNavy, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
        }
    }
}
