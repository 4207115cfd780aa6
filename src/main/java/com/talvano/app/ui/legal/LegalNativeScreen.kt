/*
 * Draws a legal document natively from plain strings: a fixed back row with the title sits above a
 * LazyColumn, so only the document body scrolls. The body starts with an optional headline block,
 * then one outlined card per LegalSection, each with its heading and paragraphs. onBack is the
 * only action, and the caller decides what it does.
 */
package com.talvano.app.ui.legal

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** One numbered part of a legal document: its heading and paragraphs. */
data class LegalSection(val heading: String, val paragraphs: List<String>)

/**
 * A legal document (privacy policy, terms) drawn natively from [CracktetLegalContent]: a back row
 * with the title, then the headline, subtitle and sections. statusBarPadding keeps the back row
 * below the status bar when the page fills the window (the student card passes false).
 */
@Composable
fun LegalNativeScreen(
    title: String,
    headline: String = "",
    subtitle: String = "",
    sections: List<LegalSection>,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    statusBarPadding: Boolean = true,
) {
    /**
     * The background is applied before the status-bar padding, so the light fill also covers the
     * strip under the status bar while the back row sits below it.
     */
    Column(
        modifier
            .background(Color(0xFFF8FAFC))
            .then(if (statusBarPadding) Modifier.statusBarsPadding() else Modifier),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The shared icon lambda gives screen readers the description "Back".
            IconButton(onClick = onBack, content = LegalNativeScreenLambdas.backIcon)
            Text(title, color = Color(0xFF0F172A), fontSize = 17.sp, fontWeight = FontWeight.Bold)
        }
        // Inside the Column, fillMaxSize takes the height left under the back row. The padding has
        // no top value, so the first item sits directly under that row.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The block is emitted only when at least one text is non-blank. The empty defaults
            // and whitespace-only strings leave no item.
            if (headline.isNotBlank() || subtitle.isNotBlank()) {
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // Headline and subtitle are checked separately, so either one can appear
                        // alone.
                        if (headline.isNotBlank()) {
                            Text(headline, color = Color(0xFF0F172A), fontSize = 20.sp, fontWeight = FontWeight.ExtraBold, lineHeight = 26.sp)
                        }
                        if (subtitle.isNotBlank()) Text(subtitle, color = Color(0xFF64748B), fontSize = 12.sp, lineHeight = 17.sp)
                    }
                }
            }
            // Sections are keyed by heading, so every heading must be distinct within one
            // document.
            items(sections, key = { it.heading }) { section ->
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    color = Color.White,
                    border = BorderStroke(1.dp, Color(0xFFE2E8F0)),
                ) {
                    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(section.heading, color = Color(0xFF0F172A), fontSize = 15.sp, fontWeight = FontWeight.Bold)
                        // Each paragraph is a separate Text, spaced 8 dp from its neighbours.
                        section.paragraphs.forEach {
                            Text(it, color = Color(0xFF475569), fontSize = 13.sp, lineHeight = 19.sp)
                        }
                    }
                }
            }
        }
    }
}
