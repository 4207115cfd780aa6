/*
 * Turns a countdown in seconds into a warning color and an mm:ss label for the exam timer.
 */
package com.talvano.app.ui.student.exam.cbt

import androidx.compose.ui.graphics.Color
import kotlin.math.max

/** Red in the last minute or last 10%, orange up to 25% left, green otherwise. */
fun examTimerColor(remainingSeconds: Int, totalDurationSeconds: Int): Color {
    // Clamping the total to 1 avoids a division by zero; for example, 300 of 3600 seconds is about
    // 8 percent, so the result is red.
    val total = max(totalDurationSeconds, 1)
    val pct = remainingSeconds.toFloat() / total
    return when {
        remainingSeconds <= 60 || pct <= .10f -> ExamCbtColors.timerRed
        pct <= .25f -> ExamCbtColors.timerOrange
        else -> ExamCbtColors.timerGreen
    }
}

fun formatExamTimer(remainingSeconds: Int): String {
    // Negative input shows as 00:00, and minutes are not folded into hours, so 3725 seconds shows
    // 62:05.
    val min = max(remainingSeconds / 60, 0)
    val sec = max(remainingSeconds % 60, 0)
    return "%02d:%02d".format(min, sec)
}
