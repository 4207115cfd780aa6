/*
 * Fixed colors for the student results screen: three background stops from top to bottom, a slate
 * scale from dark to light, white and a ring track tint.
 */
package com.talvano.app.ui.student.results

import androidx.compose.ui.graphics.Color

internal object ResultsPalette {
    val bgTop = Color(0xFFF5F7FF)
    val bgMid = Color(0xFFE8EDFF)
    val bgBottom = Color(0xFFFCEFF7)
    val slate900 = Color(0xFF0F172A)
    val slate700 = Color(0xFF334155)
    val slate500 = Color(0xFF64748B)
    val slate400 = Color(0xFF94A3B8)
    val slate200 = Color(0xFFE2E8F0)
    val slate100 = Color(0xFFF1F5F9)
    val slate50 = Color(0xFFF8FAFC)
    val white = Color(0xFFFFFFFF)
    val ringTrack = Color(0xFFEEF2FF)
}
