package com.talvano.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.talvano.app.network.model.SubscriptionPaperItem
import com.talvano.app.ui.common.displayTitleCase
import com.talvano.app.ui.common.formatInrFromPaise
import com.talvano.app.ui.common.uiTitleWords

private class StudentPapersItemContent(
    private val items: List<SubscriptionPaperItem>,
    private val accentPairs: List<Pair<Color, Color>>,
    private val onSubscribedPaperTap: () -> Unit,
    private val onStartTrial: (SubscriptionPaperItem) -> Unit,
    private val onOpenPaperWebPurchase: (SubscriptionPaperItem) -> Unit,
    private val dummyPurchaseEnabled: Boolean,
    private val dummyConfirmPaperId: MutableState<String?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Accent colours cycle by index: with 4 pairs, index 6 gets pair 2. An empty accentPairs
        // list makes the modulo throw.
        val accentPair = accentPairs[index % accentPairs.size]
        val colorPrimary = accentPair.first
        val colorSecondary = accentPair.second
        val displayName = displayTitleCase(item.name)
        // A blank description becomes an empty string rather than being title-cased.
        val displayDescription = item.description.takeIf { it.isNotBlank() }?.let { displayTitleCase(it) }.orEmpty()
        val displayPrice = formatInrFromPaise(item.price_paise, item.currency)
        // Counts as a discount only when the actual price is positive and above the charged one,
        // e.g. 49900 over 29900 paise.
        val hasDiscount = item.actual_price_paise > item.price_paise && item.actual_price_paise > 0
        // Keyed on the item and every callback, so the click handler survives recomposition and is
        // rebuilt only when one of them changes.
        val onCardClick = remember(item, onSubscribedPaperTap, onStartTrial, onOpenPaperWebPurchase) {
            StudentPapersCardClick(
                item,
                onSubscribedPaperTap,
                onStartTrial,
                onOpenPaperWebPurchase
            )
        }
        // Subscription is checked before trial, so a subscribed item never shows the trial label.
        val statusLabel = when {
            item.is_subscribed -> uiTitleWords("Tap to open your exam list")
            item.trial_available -> "Tap to start ${item.trial_duration_days}-day free trial"
            else -> uiTitleWords("Tap to pay securely with Razorpay")
        }
        val statusIcon = when {
            item.is_subscribed -> Icons.Default.Assignment
            item.trial_available -> Icons.Default.WorkspacePremium
            else -> Icons.Default.OpenInNew
        }
        // Trial and purchase cards share one tint; only subscribed items differ.
        val statusTint = when {
            item.is_subscribed -> Color(0xFF15803D)
            else -> Color(0xFF0EA5E9)
        }
        val cardShape = RoundedCornerShape(24.dp)

        // The shadow comes before the clip so it is drawn outside the rounded shape. Clicking
        // comes after the clip, so the touch ripple stays within the corners.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(14.dp, cardShape)
                .clip(cardShape)
                .clickable(onClick = onCardClick),
            shape = cardShape,
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 5.dp),
            border = BorderStroke(1.dp, Color(0xFFE0E7FF))
        ) {
            StudentPapersCardContent(
                colorPrimary = colorPrimary,
                colorSecondary = colorSecondary,
                item = item,
                dummyPurchaseEnabled = dummyPurchaseEnabled,
                displayName = displayName,
                displayDescription = displayDescription,
                displayPrice = displayPrice,
                hasDiscount = hasDiscount,
                dummyConfirmPaperId = dummyConfirmPaperId,
                statusIcon = statusIcon,
                statusTint = statusTint,
                statusLabel = statusLabel
            )
        }
    }
}
