/*
 * Shows a scrolling feed of exam updates, with a header and an official exam notice (both taken
 * from TetUpdatesScreenLambdas), an amber key-dates banner, and then one card per update. The
 * updates list and banner text default to CracktetContentData, so callers usually pass only a
 * modifier and an optional link handler. TetUpdatesScreen decides for each update whether its card
 * gets a click callback. TetUpdateCard only lays out the date badge and the text, and adds a click
 * target when it is given a callback.
 */
package com.talvano.app.ui.content

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvano.app.ui.theme.MahatetIndigo
import com.talvano.app.ui.theme.MahatetTeal

/**
 * With openLink left null, no card is clickable, whatever links the updates carry.
 */
@Composable
fun TetUpdatesScreen(
    modifier: Modifier = Modifier,
    updates: List<CracktetContentData.TetUpdateItem> = CracktetContentData.tetUpdates,
    keyDatesBanner: String = CracktetContentData.keyDatesBanner,
    openLink: ((String) -> Unit)? = null,
) {
    // The gradient is applied to the list itself, so it fills the whole screen behind the items.
    // The 28dp bottom padding keeps the last card's shadow clear of the screen edge.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    colors = listOf(
                        Color(0xFFF5F7FF),
                        Color(0xFFF8FAFC),
                        Color(0xFFFFF7ED).copy(alpha = 0.40f),
                    ),
                ),
            ),
        contentPadding = PaddingValues(
            start = 16.dp,
            top = 8.dp,
            end = 16.dp,
            bottom = 28.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The header, notice and banner are list items, so the 12dp spacing applies between them
        // and the cards too.
        item(content = TetUpdatesScreenLambdas.headerCardItem)
        item(content = TetUpdatesScreenLambdas.officialExamNoticeItem)
        item {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                color = Color(0xFFFFFBEB),
                border = BorderStroke(1.dp, Color(0xFFFDE68A)),
            ) {
                Row(
                    modifier = Modifier.padding(14.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The icon has no content description because it is decorative; screen readers
                    // get the meaning from the banner text next to it.
                    Icon(
                        imageVector = Icons.Filled.Campaign,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = Color(0xFFD97706),
                    )
                    Text(
                        text = keyDatesBanner,
                        color = Color(0xFF92400E),
                        fontSize = 13.sp,
                        lineHeight = 19.sp,
                    )
                }
            }
        }
        // Each key is the title followed by the link, or the title alone when there is no link.
        // Lazy lists throw on duplicate keys, so no two updates may share both the same title and
        // the same link. For example, two updates titled "Result" that both have no link would
        // both get the key "Result". The callback is wrapped in remember keyed on the handler and
        // URL, so the card gets the same lambda on every recomposition until one of those changes.
        // remember runs only when both the link and the handler are non-null.
        items(updates, key = { it.title + (it.linkUrl ?: "") }) { item ->
            TetUpdateCard(
                update = item,
                // Cards are only clickable when they have a link and a handler is given
                onOpenLink = item.linkUrl?.let { url ->
                    openLink?.let { open -> remember(open, url) { { open(url) } } }
                },
            )
        }
    }
}

/**
 * Renders one update as a white elevated card: a fixed date badge on the left and the title,
 * source and summary stacked on the right.
 */
@Composable
private fun TetUpdateCard(
    update: CracktetContentData.TetUpdateItem,
    onOpenLink: (() -> Unit)? = null,
) {
    // Modifier.clickable is added only when onOpenLink is non-null, so cards without a callback
    // have no ripple and no click semantics for accessibility.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onOpenLink != null) Modifier.clickable(onClick = onOpenLink) else Modifier),
        shape = RoundedCornerShape(16.dp),
        color = Color.White,
        border = BorderStroke(1.dp, Color(0xFFE2E8F0)),
        shadowElevation = 2.dp,
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The badge is a 52dp square, so a date label too wide for one line wraps inside that
            // width instead of widening the badge.
            Box(
                modifier = Modifier
                    .width(52.dp)
                    .height(52.dp)
                    .background(
                        Brush.linearGradient(listOf(Color(0xFFEEF2FF), Color(0xFFECFDF5))),
                        RoundedCornerShape(14.dp),
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = update.dateLabel,
                    color = MahatetTeal,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 14.sp,
                )
            }
            // weight(1f) gives the text column all the row width left after the 52dp badge and the
            // 12dp gap, so long titles and summaries wrap rather than push the badge aside.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
            ) {
                Text(
                    text = update.title,
                    color = Color(0xFF0F172A),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 20.sp,
                )
                // The gaps are uneven on purpose, 4dp under the title and 6dp under the source, so
                // the title and its source read as one group above the summary.
                Spacer(Modifier.height(4.dp))
                Text(
                    text = update.source,
                    color = MahatetIndigo,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    text = update.summary,
                    color = Color(0xFF475569),
                    fontSize = 13.sp,
                    lineHeight = 18.sp,
                )
            }
        }
    }
}
