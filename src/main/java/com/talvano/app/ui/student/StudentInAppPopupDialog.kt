/*
 * Shows a promotional popup from an InAppPopupPayload as a modal dialog. A dimmed full-window
 * backdrop centres a rounded gradient card, and the card holds a scrolling column with an optional
 * banner, the title, subtitle, badge, offer lines, body, promo code, a call-to-action button and a
 * footnote. Each optional text is trimmed and skipped when empty, so blank fields leave no element
 * and no spacer. The close icon calls onDismiss. The button first passes a non-empty trimmed
 * cta_url to onOpenUrl and then calls onDismiss. An optional hero image sits in the card's
 * bottom-right corner, above the scrolling content.
 */
package com.talvano.app.ui.student

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.talvano.app.network.model.InAppPopupPayload

/** Full-screen poster-style in-app popup for an [InAppPopupPayload]. */
@Composable
fun StudentInAppPopupDialog(
    popup: InAppPopupPayload,
    onDismiss: () -> Unit,
    onOpenUrl: (String) -> Unit,
) {
    // Null and blank titles both become "Offer". A non-blank title is not trimmed, so "  Sale " is
    // shown with its spaces.
    val title = (popup.title ?: "").ifBlank { "Offer" }
    // The label is picked in order: the trimmed cta_button_text, then "Open" if cta_url has any
    // non-blank text, then "Got it". For example, a button text of "   " with a cta_url of " x "
    // gives "Open". A cta_url of only spaces gives "Got it", which matches the click handler: it
    // trims that URL to empty and only dismisses.
    val cta = popup.cta_button_text?.trim().orEmpty().ifBlank {
        if (!popup.cta_url.isNullOrBlank()) "Open" else "Got it"
    }
    // The scroll state is remembered, so recomposition keeps the column's scroll position while
    // the dialog stays shown.
    val scroll = rememberScrollState()

    // With usePlatformDefaultWidth off, the content decides its own size, so the backdrop Box
    // below can fill the whole window. With decorFitsSystemWindows off, the dialog may also draw
    // behind the system bars. Requests to dismiss through the dialog window go to onDismiss.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        // This dark, mostly opaque scrim covers the entire window. Only the card is centred on it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xE60F172A)),
            contentAlignment = Alignment.Center
        ) {
            // The padding comes before the width and height caps, so the margins sit outside the
            // 420 by 560 dp card limit. On a screen narrower than 456 dp (420 + 18 + 18), the card
            // is the screen width minus 36 dp. The transparent colour lets the gradient Box show
            // through, while the shape still casts the 12 dp shadow.
            Surface(
                modifier = Modifier
                    .padding(horizontal = 18.dp, vertical = 24.dp)
                    .widthIn(max = 420.dp)
                    .heightIn(max = 560.dp)
                    .fillMaxWidth(),
                shape = RoundedCornerShape(26.dp),
                color = Color.Transparent,
                shadowElevation = 12.dp
            ) {
                // Clipping to the same 26 dp shape keeps the gradient, the scrolled text and the
                // hero image inside the Surface's rounded outline.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(26.dp))
                        .background(
                            brush = Brush.linearGradient(
                                colors = listOf(
                                    Color(0xFF022C1C),
                                    Color(0xFF0F172A),
                                    Color(0xFF052E16),
                                )
                            )
                        )
                ) {
                    // The close button is declared first, so the column and hero image that follow
                    // draw over it. The column's 44 dp top padding keeps its content below the
                    // button's area.
                    IconButton(
                        onClick = onDismiss,
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(4.dp),
                        colors = IconButtonDefaults.iconButtonColors(
                            contentColor = Color(0xFFFDE68A)
                        )
                    ) { Text("✕") }

                    // Padding comes before verticalScroll, so the insets stay fixed and only the
                    // content inside them scrolls. The 44 dp top inset stays clear even when the
                    // content is scrolled.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 18.dp, end = 18.dp, top = 44.dp, bottom = 16.dp)
                            .verticalScroll(scroll),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The banner is fixed at 56 dp tall, and ContentScale.Fit scales the image
                        // to fit that height without cropping.
                        val banner = popup.banner_image_url?.trim().orEmpty()
                        if (banner.isNotEmpty()) {
                            AsyncImage(
                                model = banner,
                                contentDescription = null,
                                modifier = Modifier
                                    .height(56.dp)
                                    .clip(RoundedCornerShape(10.dp)),
                                contentScale = ContentScale.Fit
                            )
                            // This spacer exists only with a banner, so the title starts at the
                            // top inset when there is none.
                            Spacer(Modifier.height(12.dp))
                        }

                        // The title is the only text always shown, using the fallback from above
                        // when needed.
                        Text(
                            text = title,
                            color = Color(0xFFFCD34D),
                            fontSize = 22.sp,
                            fontWeight = FontWeight.ExtraBold,
                            lineHeight = 28.sp
                        )
                        // The border is applied before the padding, so the outline encloses the
                        // text plus its 12 by 8 dp inset. Its 10 dp shape matches the Surface
                        // behind it.
                        val subtitle = popup.subtitle?.trim().orEmpty()
                        if (subtitle.isNotEmpty()) {
                            Spacer(Modifier.height(10.dp))
                            Surface(
                                shape = RoundedCornerShape(10.dp),
                                color = Color(0x33000000)
                            ) {
                                Text(
                                    text = subtitle,
                                    color = Color(0xFFFEF3C7),
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    modifier = Modifier
                                        .border(1.dp, Color(0x55FCD34D), RoundedCornerShape(10.dp))
                                        .padding(horizontal = 12.dp, vertical = 8.dp)
                                )
                            }
                        }

                        // The badge renders as a white chip with dark text, in contrast to the
                        // gradient.
                        val badge = popup.offer_badge?.trim().orEmpty()
                        if (badge.isNotEmpty()) {
                            Spacer(Modifier.height(14.dp))
                            Surface(
                                shape = RoundedCornerShape(12.dp),
                                color = Color.White
                            ) {
                                Text(
                                    text = badge,
                                    color = Color(0xFF0F172A),
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold,
                                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)
                                )
                            }
                        }

                        // Primary and secondary offer lines use smaller gaps (8 and 4 dp) than
                        // other sections, so they read as a group under the badge.
                        val primary = popup.offer_primary?.trim().orEmpty()
                        if (primary.isNotEmpty()) {
                            Spacer(Modifier.height(8.dp))
                            Text(
                                text = primary,
                                color = Color(0xFFFCD34D),
                                fontSize = 26.sp,
                                fontWeight = FontWeight.Black
                            )
                        }
                        val secondary = popup.offer_secondary?.trim().orEmpty()
                        if (secondary.isNotEmpty()) {
                            Spacer(Modifier.height(4.dp))
                            Text(
                                text = secondary,
                                color = Color(0xFFD1FAE5),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Medium
                            )
                        }

                        // The body keeps any internal line breaks after trimming. The 20 sp line
                        // height spaces wrapped lines.
                        val body = popup.body?.trim().orEmpty()
                        if (body.isNotEmpty()) {
                            Spacer(Modifier.height(12.dp))
                            Text(
                                text = body,
                                color = Color(0xE6ECFDF5),
                                fontSize = 14.sp,
                                lineHeight = 20.sp
                            )
                        }

                        // Both children of this Row use weight 1f. With a promo code, the card and
                        // button split the width minus the 10 dp gap. Without one, the button
                        // takes the full width alone.
                        Spacer(Modifier.height(20.dp))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The code is capped at two lines with an ellipsis, so a long value
                            // cannot make the card taller than two lines of text.
                            val promo = popup.promo_code?.trim().orEmpty()
                            if (promo.isNotEmpty()) {
                                OutlinedCard(
                                    modifier = Modifier.weight(1f),
                                    shape = RoundedCornerShape(12.dp),
                                    colors = CardDefaults.outlinedCardColors(containerColor = Color.Transparent)
                                ) {
                                    Column(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(10.dp),
                                        horizontalAlignment = Alignment.CenterHorizontally
                                    ) {
                                        Text(
                                            text = "PROMO CODE",
                                            color = Color(0xB3FDE68A),
                                            fontSize = 10.sp,
                                            fontWeight = FontWeight.Bold
                                        )
                                        Text(
                                            text = promo,
                                            color = Color.White,
                                            fontSize = 14.sp,
                                            fontWeight = FontWeight.Bold,
                                            maxLines = 2,
                                            overflow = TextOverflow.Ellipsis
                                        )
                                    }
                                }
                            }
                            // The URL is read again at click time rather than taken from the label
                            // logic. Either way onDismiss runs after the optional onOpenUrl, so
                            // every tap closes the popup.
                            Button(
                                onClick = {
                                    val url = popup.cta_url?.trim().orEmpty()
                                    if (url.isNotEmpty()) {
                                        onOpenUrl(url)
                                    }
                                    onDismiss()
                                },
                                modifier = Modifier.weight(1f),
                                shape = RoundedCornerShape(12.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = Color.White,
                                    contentColor = Color(0xFF0F172A)
                                )
                            ) {
                                Text(cta, fontWeight = FontWeight.Bold)
                            }
                        }
                        // The footnote comes after the button row, so it only appears below the
                        // actions.
                        val footnote = popup.footnote?.trim().orEmpty()
                        if (footnote.isNotEmpty()) {
                            Spacer(Modifier.height(10.dp))
                            Text(
                                text = footnote,
                                color = Color(0xCCDCFCE7),
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Medium,
                                modifier = Modifier.fillMaxWidth()
                            )
                        }
                        // This bottom spacer adds scroll room at the end. The last lines can then
                        // scroll up out of the bottom-right area that the hero image may cover.
                        Spacer(Modifier.height(72.dp))
                    }

                    // The hero image is declared after the column, so it draws on top and does not
                    // scroll with the column. It is pinned 8 dp inside the bottom-right corner in
                    // a fixed 120 by 140 dp box, with Fit keeping the whole image visible.
                    val heroImg = popup.hero_image_url?.trim().orEmpty()
                    if (heroImg.isNotEmpty()) {
                        AsyncImage(
                            model = heroImg,
                            contentDescription = null,
                            modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .padding(end = 8.dp, bottom = 8.dp)
                                .size(width = 120.dp, height = 140.dp),
                            contentScale = ContentScale.Fit
                        )
                    }
                }
            }
        }
    }
}
