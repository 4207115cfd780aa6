/*
 * Renders multiple-choice exam text either as styled Compose text or through McqMathView,
 * depending on McqLatex checks. McqLatexText and ExamMcqLatexText follow the same path. They first
 * prepare a KaTeX source and a plain-text fallback from the raw string. They then decide whether
 * the math view is needed. If it is, they convert the Compose colour, size and weight into the
 * string and float forms McqMathView takes; otherwise they hand the plain fallback to ExamMcqText.
 */
package com.talvano.app.ui.common

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * Draws plain text with a fixed line height, proportional line-height alignment, no trimming and
 * font padding kept, so mixed-height lines keep their full spacing and are not clipped.
 */
@Composable
fun ExamMcqText(
    displayText: String,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 16.sp,
    fontWeight: FontWeight = FontWeight.Normal,
    color: Color = Color(0xFF0F172A),
    lineHeight: TextUnit? = null
) {
    // The default spacing is 1.6 times the font size, so 16.sp gives a 25.6.sp line height.
    val resolvedLineHeight = lineHeight ?: (fontSize * 1.6f)
    Text(
        text = displayText,
        modifier = modifier,
        overflow = TextOverflow.Visible,
        softWrap = true,
        style = TextStyle(
            color = color,
            fontSize = fontSize,
            fontWeight = fontWeight,
            lineHeight = resolvedLineHeight,
            platformStyle = PlatformTextStyle(includeFontPadding = true),
            lineHeightStyle = LineHeightStyle(
                alignment = LineHeightStyle.Alignment.Proportional,
                trim = LineHeightStyle.Trim.None
            )
        )
    )
}

@Composable
fun McqLatexText(
    text: String?,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 16.sp,
    fontWeight: FontWeight = FontWeight.Normal,
    color: Color = Color(0xFF0F172A),
    lineHeight: TextUnit? = null,
    /** Use when parent already called [McqLatex.prepareForKatex] for [text]. */
    preparedKatexText: String? = null
) {
    val raw = text.orEmpty()
    // A blank prepared string counts as absent, so both the source here and the prepared text
    // below fall back to the raw input.
    val katexSource = preparedKatexText?.takeIf { it.isNotBlank() } ?: raw
    val prepared = remember(katexSource, preparedKatexText, raw) {
        preparedKatexText?.takeIf { it.isNotBlank() }
            ?: McqLatex.prepareForKatex(raw)
    }
    val shouldUseKatex = remember(prepared, katexSource) {
        // Either string can trigger the math view, whether it is the prepared output or the raw
        // source.
        McqLatex.shouldRenderWithKatex(prepared) || McqLatex.shouldRenderWithKatex(katexSource)
    }
    // This fallback is recomputed only when the raw text changes, not when the prepared text does.
    val plainFallback = remember(raw) { McqLatex.displayText(raw) }

    if (shouldUseKatex) {
        // Masking with 0xFFFFFF drops alpha, so the default Color(0xFF0F172A) becomes "#0F172A"
        // and any transparency is lost.
        val colorHex = remember(color) {
            "#%06X".format(0xFFFFFF and color.toArgb())
        }
        val density = LocalDensity.current
        val fontPx = with(density) { fontSize.toPx() }
        // Dividing pixels by density leaves the size in density-independent units with font scale
        // applied, for example 16.sp at density 2.0 and scale 1.0 gives 32 px, then 16.
        val fontSizePx = fontPx / density.density
        // Only SemiBold (600) and heavier map to "bold"; Medium (500) stays "normal".
        val weightCss = remember(fontWeight) {
            if (fontWeight >= FontWeight.SemiBold) "bold" else "normal"
        }
        McqMathView(
            text = prepared,
            fallbackPlain = plainFallback,
            fontSize = fontSizePx,
            textColor = colorHex,
            fontWeight = weightCss,
            modifier = modifier
        )
    } else {
        // If the fallback is blank, the trimmed raw text is shown instead.
        ExamMcqText(
            displayText = plainFallback.ifBlank { raw.trim() },
            modifier = modifier,
            fontSize = fontSize,
            fontWeight = fontWeight,
            color = color,
            lineHeight = lineHeight
        )
    }
}

/**
 * Works like McqLatexText, but blank input is never sent to the math view. Here preferNative
 * selects which McqLatex checks decide the rendering, and compact is passed through to
 * McqMathView.
 */
@Composable
fun ExamMcqLatexText(
    text: String?,
    preparedKatexText: String? = null,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 16.sp,
    fontWeight: FontWeight = FontWeight.Normal,
    color: Color = Color(0xFF0F172A),
    lineHeight: TextUnit? = null,
    preferNative: Boolean = true,
    compact: Boolean = false
) {
    val raw = text.orEmpty()
    val prepared = remember(raw, preparedKatexText) {
        preparedKatexText?.takeIf { it.isNotBlank() } ?: McqLatex.prepareForKatex(raw)
    }
    val plainFallback = remember(raw) { McqLatex.displayText(raw) }
    val shouldUseKatex = remember(raw, prepared, plainFallback, preferNative) {
        if (raw.isBlank()) {
            false
        } else if (preferNative) {
            McqLatex.needsKatexWebView(raw) ||
                McqLatex.needsKatexWebView(prepared) ||
                McqLatex.hasVisibleLatexSource(plainFallback)
        } else {
            McqLatex.shouldUseExamKatexWebView(raw, prepared, forceFullWebView = false)
        }
    }

    if (shouldUseKatex) {
        val colorHex = remember(color) {
            "#%06X".format(0xFFFFFF and color.toArgb())
        }
        val density = LocalDensity.current
        val fontPx = with(density) { fontSize.toPx() }
        val fontSizePx = fontPx / density.density
        val weightCss = remember(fontWeight) {
            if (fontWeight >= FontWeight.SemiBold) "bold" else "normal"
        }
        McqMathView(
            text = prepared,
            fallbackPlain = plainFallback.ifBlank {
                McqLatex.displayText(prepared).ifBlank { raw.trim() }
            },
            fontSize = fontSizePx,
            textColor = colorHex,
            fontWeight = weightCss,
            modifier = modifier.fillMaxWidth(),
            compact = compact
        )
    } else {
        val displayText = plainFallback.ifBlank { raw.trim() }
        ExamMcqText(
            displayText = McqLatex.displayText(displayText).ifBlank { displayText },
            modifier = modifier,
            fontSize = fontSize,
            fontWeight = fontWeight,
            color = color,
            lineHeight = lineHeight
        )
    }
}
