/*
 * Shows a success-colored notice telling the student that every question is answered and the test
 * can be submitted. The caller decides when it appears through the visible flag. The composable
 * emits nothing when the flag is false.
 */
package com.talvano.app.ui.student.exam.cbt

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ExamAllAnsweredBanner(
    visible: Boolean,
    modifier: Modifier = Modifier,
) {
    // Returning before the Surface means a hidden banner takes no height or spacing in the parent
    // layout.
    if (!visible) return
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = ExamCbtColors.successSoft,
    ) {
        // The emoji and the message are centered vertically with a 6.dp gap. Unlike the exam bar
        // labels, this message is shown as written, without going through uiTitleWords.
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text("🎉", fontSize = 14.sp)
            Text(
                text = "All questions answered. Submit the test when ready.",
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                color = ExamCbtColors.success,
            )
        }
    }
}
