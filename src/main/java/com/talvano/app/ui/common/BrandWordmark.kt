/*
 * Renders a three-segment wordmark as a single Text, with each segment in its own color picked by
 * the onDark flag.
 */
package com.talvano.app.ui.common

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

import com.talvano.app.ui.theme.MahatetCoral
import com.talvano.app.ui.theme.MahatetCyan
import com.talvano.app.ui.theme.MahatetNavyMid

@Composable
fun BrandWordmark(
    modifier: Modifier = Modifier,
    onDark: Boolean = true,
    fontSize: TextUnit = 20.sp,
    fontWeight: FontWeight = FontWeight.ExtraBold,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
) {
    // On dark backgrounds the first segment is white and the other two use fixed literal colors,
    // while on light backgrounds all three come from the theme palette.
    val myColor = if (onDark) Color.White else MahatetNavyMid
    val examColor = if (onDark) Color(0xFF67E8F9) else MahatetCyan
    val mateColor = if (onDark) Color(0xFFFB923C) else MahatetCoral
    // Span styles set only color, so the size, weight and spacing passed to Text below apply
    // evenly across all three segments.
    val text = buildAnnotatedString {
        withStyle(SpanStyle(color = myColor)) { append("My") }
        withStyle(SpanStyle(color = examColor)) { append("Exam") }
        withStyle(SpanStyle(color = mateColor)) { append("Mate") }
    }
    // Unspecified or null arguments let Text fall back to its default style values.
    Text(
        text = text,
        modifier = modifier,
        fontSize = fontSize,
        fontWeight = fontWeight,
        letterSpacing = letterSpacing,
        textAlign = textAlign,
        lineHeight = lineHeight,
    )
}
