/*
 * Draws two countdown displays for an exam screen: a pill with an optional progress ring, and a
 * larger row with a coloured dot. Both take the remaining and total seconds, animate toward a
 * colour chosen by examTimerColor, and show text from formatExamTimer. Each pulses in scale
 * without end while 1 to 60 seconds remain and holds scale 1 otherwise, so the pulse stops at
 * zero. The pill's padding, text size, ring size and plate colours change with its compact and
 * highContrast flags.
 */
package com.talvano.app.ui.student.exam.cbt

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Countdown pill for the CBT player header, with an optional progress ring
 * around the timer icon. Pulses during the final 60 seconds.
 */
@Composable
fun ExamTimerPill(
    remainingSeconds: Int,
    totalDurationSeconds: Int,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
    showRing: Boolean = true,
    highContrast: Boolean = false,
) {
    // The colour target is recomputed on each recomposition, so a change of colour band fades in
    // rather than jumping.
    val color by animateColorAsState(
        targetValue = examTimerColor(remainingSeconds, totalDurationSeconds),
        label = "examTimerColor",
    )
    // Clamping the total to at least 1 avoids division by zero. For example, a total of 0 with 30
    // seconds remaining gives 30 / 1, which the clamp below turns into 1f.
    val total = totalDurationSeconds.coerceAtLeast(1)
    // The fraction of time left drives the ring. For example, 90 of 180 seconds gives 0.5f, and a
    // negative remaining time clamps to 0f.
    val progress = (remainingSeconds.toFloat() / total).coerceIn(0f, 1f)
    // Zero is outside this range, so an expired timer does not pulse.
    val inFinalMinute = remainingSeconds in 1..60

    // Each branch holds its own animation state. When remainingSeconds enters or leaves 1..60, the
    // other branch's state is created fresh, so the idle scale starts at 1f rather than easing
    // down from the pulse value.
    val scale by
        if (inFinalMinute) {
            val pulse = rememberInfiniteTransition(label = "timerPulse")
            // Reverse repeat plays each 550 ms tween from 1.0 to 1.06 and back again, so one full
            // pulse takes 1100 ms.
            pulse.animateFloat(
                initialValue = 1f,
                targetValue = 1.06f,
                animationSpec = infiniteRepeatable(animation = tween(550), repeatMode = RepeatMode.Reverse),
                label = "timerPulseScale",
            )
        } else {
            animateFloatAsState(targetValue = 1f, label = "timerIdleScale")
        }

    // highContrast is tested before compact here and in the sizes below, so it wins when both
    // flags are set.
    val horizPad = when {
        highContrast -> 12.dp
        compact -> 8.dp
        else -> 10.dp
    }
    val vertPad = when {
        highContrast -> 7.dp
        compact -> 4.dp
        else -> 6.dp
    }
    val numberSize = when {
        highContrast -> 18.sp
        compact -> 14.sp
        else -> 16.sp
    }
    // High contrast gives a 26 dp ring, slightly smaller than the default 28 dp; compact gives 22
    // dp.
    val ringSize = when {
        highContrast -> 26.dp
        compact -> 22.dp
        else -> 28.dp
    }
    // High contrast uses an opaque white plate and a stronger border; otherwise the plate is a
    // faint tint of the timer colour.
    val plateBg = if (highContrast) Color.White else color.copy(alpha = 0.12f)
    val plateBorder = if (highContrast) color.copy(alpha = 0.55f) else color.copy(alpha = 0.35f)

    // Scale is applied first in the chain, so the shadow, plate, border and padding all pulse
    // together.
    Row(
        modifier = modifier
            .scale(scale)
            .then(
                if (highContrast) {
                    // A 999 dp radius fully rounds the ends at any height, and clip = false leaves
                    // the content unclipped by the shadow shape.
                    Modifier.shadow(elevation = 6.dp, shape = RoundedCornerShape(999.dp), clip = false)
                } else {
                    Modifier
                },
            )
            .background(plateBg, RoundedCornerShape(999.dp))
            .border(1.5.dp, plateBorder, RoundedCornerShape(999.dp))
            .padding(horizontal = horizPad, vertical = vertPad),
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (showRing) {
            Box(
                modifier = Modifier.size(ringSize),
                contentAlignment = Alignment.Center,
            ) {
                // The ring and the icon share one centred box of the same size, so the icon sits
                // inside the ring.
                CircularProgressIndicator(
                    progress = progress,
                    modifier = Modifier.size(ringSize),
                    color = color,
                    strokeWidth = if (highContrast) 3.dp else 2.5.dp,
                    trackColor = color.copy(alpha = 0.18f),
                    strokeCap = StrokeCap.Round,
                )
                // The null contentDescription marks the icon as decorative; the time text next to
                // it carries the value.
                Icon(
                    Icons.Filled.Timer,
                    contentDescription = null,
                    modifier = Modifier.size(if (highContrast) 13.dp else if (compact) 11.dp else 13.dp),
                    tint = color,
                )
            }
        } else {
            // Without the ring, the icon is a fixed 16 dp whatever the flags are.
            Icon(Icons.Filled.Timer, contentDescription = null, modifier = Modifier.size(16.dp), tint = color)
        }
        Text(
            text = formatExamTimer(remainingSeconds),
            color = color,
            fontSize = numberSize,
            fontWeight = FontWeight.Black,
            letterSpacing = 0.5.sp,
        )
    }
}

/** Larger timer with a coloured dot; pulses during the final 60 seconds. */
@Composable
fun ExamTimerHero(
    remainingSeconds: Int,
    totalDurationSeconds: Int,
    modifier: Modifier = Modifier,
) {
    // Uses the same colour rule as the pill, under its own label so the two animations stay
    // separate.
    val color by animateColorAsState(
        targetValue = examTimerColor(remainingSeconds, totalDurationSeconds),
        label = "examTimerHeroColor",
    )
    val inFinalMinute = remainingSeconds in 1..60
    // The larger display pulses less, only to 1.04, using the same 550 ms reversing tween and the
    // same branch switch as the pill.
    val scale by
        if (inFinalMinute) {
            val pulse = rememberInfiniteTransition(label = "timerHeroPulse")
            pulse.animateFloat(
                initialValue = 1f,
                targetValue = 1.04f,
                animationSpec = infiniteRepeatable(animation = tween(550), repeatMode = RepeatMode.Reverse),
                label = "timerHeroScale",
            )
        } else {
            animateFloatAsState(targetValue = 1f, label = "timerHeroIdle")
        }
    Row(
        modifier = modifier
            .scale(scale)
            .background(color.copy(alpha = 0.10f), RoundedCornerShape(14.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 10 dp circle filled with the animated colour takes the place of the pill's icon.
        Box(modifier = Modifier.size(10.dp).background(color, CircleShape))
        Text(
            text = formatExamTimer(remainingSeconds),
            color = color,
            fontSize = 22.sp,
            fontWeight = FontWeight.ExtraBold,
        )
    }
}
