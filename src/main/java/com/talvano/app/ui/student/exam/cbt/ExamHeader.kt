/*
 * Draws the focus-mode exam header as one stateless composable that turns raw counts and seconds
 * into labels, a timer pill and two animated progress bars. The caller drives everything by
 * passing fresh values, such as a ticking remainingSeconds; nothing is held here except the
 * animation state Compose keeps for each fraction. The same remainingSeconds and
 * totalDurationSeconds feed the time fraction, the timer color and ExamTimerPill, so all three
 * timer indicators move together on each tick.
 */
package com.talvano.app.ui.student.exam.cbt

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvano.app.ui.common.displayTitleCase
import com.talvano.app.ui.common.uiTitleWords
import com.talvano.app.ui.theme.MahatetBrand
import com.talvano.app.ui.theme.MahatetNavy
import com.talvano.app.ui.theme.MahatetNavyDeep

/**
 * Focus-mode chrome: a compact bar pinned at the very top of the screen.
 *  • Row — exam name, “Q x/y”, the attempted count, an optional live badge, and the timer pill.
 *  • Below — a thin remaining-time line and a slim answered-progress line.
 */
@Composable
fun ExamFocusChrome(
    examName: String,
    questionIndex: Int,
    questionCount: Int,
    attempted: Int,
    remainingSeconds: Int,
    totalDurationSeconds: Int,
    isLive: Boolean,
    modifier: Modifier = Modifier,
) {
    // Animates from the previous value toward attempted/questionCount. A zero or negative count
    // gives 0 instead of dividing by zero, and coerceIn caps overshoot such as 12/10 at 1. For
    // example, 3 answered out of 12 targets 0.25.
    val answerFrac by animateFloatAsState(
        targetValue = if (questionCount <= 0) 0f else (attempted.toFloat() / questionCount).coerceIn(0f, 1f),
        label = "focusAnswerFrac",
    )
    // Remaining-time fraction; drives the timer bar along the bottom of the top bar and
    // shrinks toward 0 as the countdown runs out.
    val timeFrac by animateFloatAsState(
        targetValue = if (totalDurationSeconds <= 0) 0f
            else (remainingSeconds.toFloat() / totalDurationSeconds).coerceIn(0f, 1f),
        label = "focusTimeFrac",
    )
    // Unlike the two fractions, the color is not animated, so a change in tint appears on the very
    // tick that causes it while the bar glides. For example, 300 of 1200 seconds left gives a time
    // fraction of 0.25.
    val timerColor = examTimerColor(remainingSeconds, totalDurationSeconds)
    // The gradient sits on the outer column, so it spans both the row and the bars; the
    // translucent white progress tracks let it show through.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(
                Brush.horizontalGradient(
                    listOf(MahatetNavy, MahatetNavyDeep, Color(0xFF0C4A6E)),
                ),
            ),
    ) {
        // The name column takes weight 1f, so the timer pill keeps its natural width and the
        // column absorbs any lack of space.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                // It is limited to one line with an ellipsis, so a long exam name cannot grow the
                // header's height or push the pill aside.
                Text(
                    text = displayTitleCase(examName),
                    color = Color.White.copy(alpha = 0.72f),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // questionIndex is zero-based, so index 0 of 20 reads "Q 1/20". Neither value
                    // is clamped, so an index at or beyond questionCount is shown as-is.
                    Text(
                        text = "${uiTitleWords("Q")} ${questionIndex + 1}/$questionCount",
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.ExtraBold,
                    )
                    // Number of questions attempted so far.
                    Surface(
                        shape = RoundedCornerShape(999.dp),
                        color = Color.White.copy(alpha = 0.14f),
                    ) {
                        // The raw attempted value is shown without clamping, whereas the bar below
                        // uses the clamped fraction.
                        Text(
                            text = "$attempted ${uiTitleWords("done")}",
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                            color = Color(0xFF7DD3FC),
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    // The badge is added only when isLive is true. When it is false, no space is
                    // reserved for it and the row simply ends earlier.
                    if (isLive) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Box(
                                modifier = Modifier
                                    .size(6.dp)
                                    .background(ExamCbtColors.liveGreen, CircleShape),
                            )
                            Text(
                                text = uiTitleWords("LIVE"),
                                color = Color(0xFF86EFAC),
                                fontSize = 10.sp,
                                fontWeight = FontWeight.ExtraBold,
                            )
                        }
                    }
                }
            }
            // The arguments are passed by position, so reordering ExamTimerPill's parameters would
            // silently change which flag each boolean sets.
            ExamTimerPill(
                remainingSeconds,
                totalDurationSeconds,
                Modifier,
                false,
                true,
                true,
            )
        }
        // Two thin progress bars stacked at the very bottom of the top bar:
        //   1) Timer progress, tinted with the timer color
        //   2) Answered progress beneath it
        LinearProgressIndicator(
            progress = timeFrac,
            modifier = Modifier.fillMaxWidth().height(4.dp),
            color = timerColor,
            trackColor = Color.White.copy(alpha = 0.18f),
            strokeCap = androidx.compose.ui.graphics.StrokeCap.Butt,
        )
        // At 2 dp with a fainter track, it sits under the 4 dp timer bar. Butt caps make each fill
        // end square at its exact fraction instead of rounding past it.
        LinearProgressIndicator(
            progress = answerFrac,
            modifier = Modifier.fillMaxWidth().height(2.dp),
            color = MahatetBrand,
            trackColor = Color.White.copy(alpha = 0.08f),
            strokeCap = androidx.compose.ui.graphics.StrokeCap.Butt,
        )
    }
}
