/*
 * Shows the promotions from the payload as cards under a header with a refresh button. When the
 * list is empty and nothing is loading, a placeholder shows instead. Each card's button runs a
 * PromotionCardClick, which passes the promotion to openPromotionLink. That function trims the
 * link, tries PortalDeepLink to resolve it to a portal tab, and otherwise hands the raw link to
 * onOpenPromotionLink. The lazy items call uses small function classes to map an index to a key, a
 * content type and a card. All three read the same promotions list, so they must be built from it
 * together. No state is held here.
 */
package com.talvano.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.talvano.app.network.model.PromotionItem
import com.talvano.app.network.model.PromotionsPayload
import com.talvano.app.ui.common.uiTitleWords
import com.talvano.app.ui.shell.PortalDeepLink
import com.talvano.app.ui.student.StudentReportHeader
import com.talvano.app.ui.student.StudentReportPage
import com.talvano.app.ui.theme.MahatetCardBorder
import com.talvano.app.ui.theme.MahatetInk
import com.talvano.app.ui.theme.MahatetNavy

/** Offers & notices: the promotions the backend publishes, each opening its link. */
@Composable
fun StudentPromotionsScreen(
    payload: PromotionsPayload?,
    loading: Boolean,
    onNavigateInternal: (String) -> Unit,
    onRefresh: () -> Unit,
    onOpenPromotionLink: (String) -> Unit,
) {
    // A null payload or a null promotion list both give an empty list.
    val promotions = payload?.promotions.orEmpty()
    StudentReportPage(12.dp) {
        item { StudentReportHeader("Offers & notices", "", loading, onRefresh) }
        // The placeholder waits until loading ends, so a load in progress on an empty list shows
        // only the header.
        if (promotions.isEmpty() && !loading) {
            item(content = AppScreenLambdas.MainActivityScreens.noOffersItem)
        }
        val itemContent = StudentPromotionItemContent(promotions, onNavigateInternal, onOpenPromotionLink)
        // Each key is "promo-" plus the id, so id 12 gives "promo-12" and ids must be unique. The
        // content type is null for every promotion.
        items(
            count = promotions.size,
            key = StudentPromotionsItemKey({ "promo-${it.id}" }, promotions),
            contentType = StudentPromotionsContentType(StudentPromotionsNullContentType, promotions),
        ) { index -> itemContent(this, index) }
    }
}

/**
 * A link the portal knows opens its native tab; any other link (or a web-page tab) goes to
 * onOpenPromotionLink. A promotion without a link does nothing.
 */
private fun openPromotionLink(
    onNavigateInternal: (String) -> Unit,
    onOpenPromotionLink: (String) -> Unit,
    item: PromotionItem,
) {
    // A missing link and a link of only whitespace both trim to empty and return at once. Trimming
    // also keeps stray spaces from affecting tab resolution.
    val link = item.link_url?.trim().orEmpty()
    if (link.isEmpty()) return
    // A null tab means the link matches no known portal tab, so the raw link goes to
    // onOpenPromotionLink.
    val tab = PortalDeepLink.resolveKnownPortalTabFromUrl(link)
    // When a tab is found, dispatchResolvedTab also gets a fallback. The fallback ignores its two
    // arguments and opens the original link, and PortalDeepLink decides when to use it.
    if (tab == null) onOpenPromotionLink(link)
    else PortalDeepLink.dispatchResolvedTab(tab, onNavigateInternal) { _, _ -> onOpenPromotionLink(link) }
}

/** One promotion: optional image, kind chip, title, summary, body and "View details" when it has a link. */
@Composable
private fun PromotionCard(item: PromotionItem, onClick: () -> Unit) {
    // Only the button reacts to taps, because the card itself has no click handler.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(1.dp, MahatetCardBorder),
    ) {
        // The image appears only for a non-blank URL. It is cropped to fill a full-width 140dp
        // band and has no content description.
        item.image_url?.takeIf { it.isNotBlank() }?.let {
            AsyncImage(
                model = it,
                contentDescription = null,
                modifier = Modifier.fillMaxWidth().height(140.dp),
                contentScale = ContentScale.Crop,
            )
        }
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            item.kind?.takeIf { it.isNotBlank() }?.let {
                Surface(shape = RoundedCornerShape(10.dp), color = Color(0xFFE0F2FE)) {
                    Text(
                        uiTitleWords(it),
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                        color = Color(0xFF0284C7),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            // A missing title is drawn as an empty string.
            Text(item.title.orEmpty(), color = MahatetInk, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
            item.summary?.takeIf { it.isNotBlank() }?.let { Text(it, color = Color(0xFF334155), fontSize = 13.sp) }
            item.body?.takeIf { it.isNotBlank() }?.let { Text(it, color = Color(0xFF64748B), fontSize = 12.sp, lineHeight = 17.sp) }
            // The button shows only for a non-blank link. openPromotionLink separately returns
            // without acting when the trimmed link is empty.
            if (!item.link_url.isNullOrBlank()) {
                Button(
                    onClick = onClick,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = MahatetNavy),
                    content = AppScreenLambdas.MainActivityScreens.viewDetailsButtonContent,
                )
            }
        }
    }
}

/**
 * Holds the item and both callbacks, and hands them to openPromotionLink on each tap.
 */
private class PromotionCardClick(
    private val item: PromotionItem,
    private val onNavigateInternal: (String) -> Unit,
    private val onOpenPromotionLink: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        openPromotionLink(
            onNavigateInternal = onNavigateInternal,
            onOpenPromotionLink = onOpenPromotionLink,
            item = item
        )
    }
}

private class StudentPromotionItemContent(
    private val items: List<PromotionItem>,
    private val onNavigateInternal: (String) -> Unit,
    private val onOpenPromotionLink: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the lazy list and indexes the same promotions list the key and
        // content type use.
        val item = items[index]
        // Keyed on the item and both callbacks, so the same click handler is reused across
        // recompositions until one of them changes.
        val onClick = remember(item, onNavigateInternal, onOpenPromotionLink) {
            PromotionCardClick(
                item,
                onNavigateInternal,
                onOpenPromotionLink
            )
        }
        PromotionCard(
            item = item,
            onClick = onClick
        )
    }
}

/**
 * Maps a list index to its item's content type, which may be null.
 */
private class StudentPromotionsContentType(
    private val contentType: (PromotionItem) -> Any?,
    private val items: List<PromotionItem>
) : (Int) -> Any? {
    /**
     * Looks up the item at the index and returns whatever contentType gives for it.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/**
 * Maps a list index to its item's key. The index must lie within items.
 */
private class StudentPromotionsItemKey(
    private val key: (PromotionItem) -> String,
    private val items: List<PromotionItem>
) : (Int) -> String {
    override fun invoke(index: Int): String = key(items[index])
}

/**
 * Yields null for every promotion, so no value is ever supplied.
 */
private object StudentPromotionsNullContentType : (PromotionItem) -> Nothing? {
    /**
     * Declared as returning Nothing? so it fits where a (PromotionItem) -> Any? is expected.
     */
    override fun invoke(item: PromotionItem): Nothing? = null
}
