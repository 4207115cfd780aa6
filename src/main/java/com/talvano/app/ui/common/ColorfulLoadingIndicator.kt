package com.talvano.app.ui.common

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.animateColor
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvano.app.ui.theme.MahatetBrand
import com.talvano.app.ui.theme.MahatetCoral
import com.talvano.app.ui.theme.MahatetInk
import com.talvano.app.ui.theme.MahatetTeal
import com.talvano.app.ui.theme.MahatetViolet

/**
 * Spinner whose colour cycles through the brand colours, with [label] under it. [compact] drops the
 * card and shrinks the spinner for inline use.
 */
@Composable
fun ColorfulLoadingIndicator(label: String, compact: Boolean = false, modifier: Modifier = Modifier) {
    val color by rememberInfiniteTransition(label = "loadingColor").animateColor(
        initialValue = MahatetBrand,
        targetValue = MahatetBrand,
        animationSpec = infiniteRepeatable(
            keyframes {
                durationMillis = 2400
                MahatetViolet at 600 using LinearEasing
                MahatetTeal at 1200 using LinearEasing
                MahatetCoral at 1800 using LinearEasing
            },
            RepeatMode.Restart,
        ),
        label = "loadingColor",
    )
    // Compact is a bare spinner and label; otherwise they sit on a raised white card.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(20.dp),
        color = if (compact) Color.Transparent else Color.White,
        shadowElevation = if (compact) 0.dp else 8.dp,
    ) {
        Column(
            modifier = Modifier.padding(if (compact) 8.dp else 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            CircularProgressIndicator(modifier = Modifier.size(if (compact) 28.dp else 44.dp), color = color, strokeWidth = 4.dp)
            Text(label, fontSize = if (compact) 12.sp else 14.sp, fontWeight = FontWeight.SemiBold, color = if (compact) color else MahatetInk)
        }
    }
}
