/*
 * Keeps the fixed dp sizes for the exam CBT layout in one object, covering radii, padding, gaps
 * and chip and touch sizes.
 */
package com.talvano.app.ui.student.exam.cbt

import androidx.compose.ui.unit.dp

object ExamCbtSpacing {
    val cardRadius = 18.dp
    val optionRadius = 14.dp
    val screenPad = 10.dp
    val sectionGap = 8.dp
    val cardPad = 12.dp
    val optionPadV = 14.dp
    val optionPadH = 14.dp
    val optionGap = 10.dp
    val textBreathing = 2.dp
    val minTouch = 56.dp
    val paletteChip = 34.dp
    val palettePadH = 10.dp
    val bottomBarPad = 10.dp
}
