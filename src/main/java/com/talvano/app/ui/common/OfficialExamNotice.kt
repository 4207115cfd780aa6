/*
 * Draws a full-width notice strip with rounded corners, a tinted fill and a thin border, holding
 * fixed text that points users to the provider for official notices and eligibility.
 */
package com.talvano.app.ui.common

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Read-only notice strip for exam screens, pointing users to the provider for official info.
 */
@Composable
fun OfficialExamNotice(modifier: Modifier = Modifier) {
    // Full width is chained after the caller's modifier, so any padding passed in still applies.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = Color(0xFFFFFBEB),
        border = BorderStroke(1.dp, Color(0xFFFCD34D)),
    ) {
        // Padding sits on the text inside the surface, so it insets the words within the tinted,
        // bordered area.
        Text(
            "Practice content is maintained by TalvaNo. For official notifications and eligibility, please refer to the provider—official website information is shown here when available and may be partial.",
            modifier = Modifier.padding(12.dp),
            style = MaterialTheme.typography.bodySmall,
            color = Color(0xFF6F4B0A),
        )
    }
}
