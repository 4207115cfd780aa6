/*
 * Holds the fixed colors for the exam CBT screens in one object, so callers share one set of
 * values instead of their own literals. Most colors come as a soft fill paired with a stronger
 * tone or border of the same hue, and examTimerColor picks among the three timer colors.
 */
package com.talvano.app.ui.student.exam.cbt

import androidx.compose.ui.graphics.Color

object ExamCbtColors {
    val screenBg = Color(0xFFF1F5F9)
    val cardBg = Color(0xFFFFFFFF)
    val cardBorder = Color(0xFFE2E8F0)
    val optionBorder = Color(0xFFE2E8F0)
    val optionKeyIdle = Color(0xFFF8FAFC)
    val statusCardBg = Color(0xFFE0F2FE)

    val ink = Color(0xFF0F172A)
    val muted = Color(0xFF64748B)
    val primary = Color(0xFF0EA5E9)
    val primarySoft = Color(0xFFE0F2FE)
    val primaryBorder = Color(0xFF7DD3FC)

    val accentPurple = Color(0xFF0EA5E9)
    val accentPurpleSoft = Color(0xFFE0F2FE)

    val success = Color(0xFF16A34A)
    val successSoft = Color(0xFFECFDF5)
    val successBar = Color(0xFF22C55E)

    val warning = Color(0xFFEA580C)
    val warningSoft = Color(0xFFFFF7ED)

    val danger = Color(0xFFDC2626)
    val liveGreen = Color(0xFF16A34A)
    val liveSoft = Color(0xFFDCFCE7)
    val chipBlue = Color(0xFFDBEAFE)
    val chipPurple = Color(0xFFE0F2FE)

    // Palette question states
    val notVisited = Color(0xFFE2E8F0)
    /**
     * Each palette state except not visited pairs a light fill with a stronger border of the same
     * hue.
     */
    val visited = Color(0xFFDBEAFE)
    val visitedBorder = Color(0xFF3B82F6)
    val answered = Color(0xFFDCFCE7)
    val answeredBorder = Color(0xFF22C55E)
    val marked = Color(0xFFFED7AA)
    val markedBorder = Color(0xFFF97316)
    val skipped = Color(0xFFE5E7EB)
    val skippedBorder = Color(0xFF94A3B8)

    val navBorder = Color(0xFF0EA5E9)
    val navLabel = Color(0xFF0284C7)
    val navSurface = Color(0xFFFFFFFF)

    /**
     * examTimerColor returns one of these three, stepping from green to orange to red as time runs
     * out.
     */
    val timerGreen = Color(0xFF059669)
    val timerOrange = Color(0xFFEA580C)
    val timerRed = Color(0xFFDC2626)
}
