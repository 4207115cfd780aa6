/*
 * Draws a short floating message card in one of two colour sets, error or success, through a
 * single private builder. Both public functions pass an icon, a fill colour and a content colour
 * to ToastPopup, which wraps them in a full-width rounded Surface with a shadow. The card neither
 * positions nor dismisses itself: the caller's modifier places it, and the caller hides it by no
 * longer composing it.
 */
package com.talvano.app.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Error message card; callers place it (alignment, padding, zIndex) and clear it themselves. */
@Composable
fun ErrorToastPopup(message: String, modifier: Modifier = Modifier) =
    ToastPopup(message, Icons.Filled.ErrorOutline, Color(0xFFFEF2F2), Color(0xFF991B1B), modifier)

/** Success/info message card, placed and cleared by the caller like [ErrorToastPopup]. */
@Composable
fun SuccessToastPopup(message: String, modifier: Modifier = Modifier) =
    ToastPopup(message, Icons.Filled.CheckCircle, Color(0xFFF0FDF4), Color(0xFF166534), modifier)

/**
 * The content colour serves twice: as the Surface's contentColor, which the Text inherits, and as
 * the icon tint. So one value colours the whole foreground.
 */
@Composable
private fun ToastPopup(message: String, icon: ImageVector, container: Color, content: Color, modifier: Modifier) {
    // The caller's modifier comes first, so any padding it holds narrows the card before
    // fillMaxWidth takes the width that is left.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = container,
        contentColor = content,
        shadowElevation = 8.dp,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon has no description because the message text beside it carries the meaning.
            Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = content)
            // No colour is set here, so the text takes the Surface's contentColor and matches the
            // icon tint. Long messages wrap at an 18 sp line height.
            Text(message, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, lineHeight = 18.sp)
        }
    }
}
