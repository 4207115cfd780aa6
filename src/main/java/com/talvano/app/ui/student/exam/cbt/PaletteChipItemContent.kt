/*
 * Builds the item lambda for a lazy palette list, so each list position maps through items to a
 * question index, which then picks a status, colors and a one-based label for one round chip. The
 * click handler is remembered per onSelect and index, so recomposition reuses the lambda, and it
 * reports the question index rather than the list position.
 */
package com.talvano.app.ui.student.exam.cbt

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Item content for the palette list: draws one round, numbered chip per question index. */
internal fun paletteChipItemContent(
    items: List<Int>,
    statuses: List<PaletteChipStatus>,
    currentIndex: Int,
    enabled: Boolean,
    onSelect: (Int) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { position ->
    val index = items[position]
    // Indices without a recorded status count as not visited.
    val status = if (index >= 0 && index < statuses.size) statuses[index] else PaletteChipStatus.NotVisited
    val isCurrent = index == currentIndex
    val isAnswered = status == PaletteChipStatus.Answered
    val isMarked = status == PaletteChipStatus.Marked
    val isSkipped = status == PaletteChipStatus.Skipped

    val background = when {
        // The current question wins over any status, so the fill follows the order current,
        // answered, marked, skipped and then white.
        isCurrent -> ExamCbtColors.primary
        isAnswered -> ExamCbtColors.answered
        isMarked -> ExamCbtColors.marked
        isSkipped -> ExamCbtColors.skipped
        else -> Color.White
    }
    val borderColor = when {
        // Borders keep the same order. The current chip's border matches its fill and is drawn 2
        // dp wide instead of 1 dp.
        isCurrent -> ExamCbtColors.primary
        isAnswered -> ExamCbtColors.answeredBorder
        isMarked -> ExamCbtColors.markedBorder
        isSkipped -> ExamCbtColors.skippedBorder
        else -> ExamCbtColors.notVisited
    }
    val textColor = when {
        // Skipped chips have no text color of their own and fall through to ink, like not visited.
        isCurrent -> Color.White
        isAnswered -> Color(0xFF166534)
        isMarked -> Color(0xFF9A3412)
        else -> ExamCbtColors.ink
    }

    val onClick = remember(onSelect, index) { { onSelect(index) } }

    Box(
        modifier = Modifier
            .size(ExamCbtSpacing.paletteChip)
            .border(BorderStroke(if (isCurrent) 2.dp else 1.dp, borderColor), CircleShape)
            .background(background, CircleShape)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The label is one-based, so index 0 shows "1" and index 9 shows "10".
        Text(
            text = (index + 1).toString(),
            color = textColor,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
