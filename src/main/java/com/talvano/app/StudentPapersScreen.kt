/*
 * Lists subscription papers as tappable cards below a header and a trial-access line with a
 * refresh button. StudentPapersScreen builds a StudentPapersItemContent, and the lazy list calls
 * it for each index. It picks accent colours, labels and an icon, then wraps
 * StudentPapersCardContent in a clickable Card. StudentPapersCardClick routes each tap by
 * subscription first, then trial, then purchase. Demo unlock takes two steps that share
 * dummyConfirmPaperId: a card's button stores a paper id, and the screen then shows
 * DemoUnlockConfirmDialog for that id. The only local state is that pending id; everything else
 * comes from the caller.
 */
package com.talvano.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talvano.app.network.model.ExamSummary
import com.talvano.app.network.model.SubscriptionPaperItem
import com.talvano.app.ui.common.displayTitleCase
import com.talvano.app.ui.common.formatInrFromPaise
import com.talvano.app.ui.common.formatIsoAccessDisplay
import com.talvano.app.ui.common.uiTitleWords
import com.talvano.app.ui.theme.MahatetBrand
import com.talvano.app.ui.theme.MahatetCoral
import com.talvano.app.ui.theme.MahatetCoralDark
import com.talvano.app.ui.theme.MahatetCyan
import com.talvano.app.ui.theme.MahatetTeal
import com.talvano.app.ui.theme.MahatetViolet

/**
 * Gradient pairs for the card accents, chosen by card index. The last pair reverses the order of
 * the first.
 */
private val paperAccentPairs = listOf(
    MahatetBrand to MahatetViolet,
    MahatetTeal to MahatetCyan,
    MahatetCoral to MahatetCoralDark,
    MahatetViolet to MahatetBrand,
)

/**
 * Store of subscription papers (tab "plans"). A tile starts the trial, opens Razorpay checkout or,
 * once subscribed, opens the paper's exams; demo unlock shows only when [dummyPurchaseEnabled]
 * (server flag in a debug build) and asks for confirmation first.
 */
@Composable
fun StudentPapersScreen(
    exams: List<ExamSummary>,
    papers: List<SubscriptionPaperItem>,
    loading: Boolean,
    trialAccessEndsAtIso: String?,
    dummyPurchaseEnabled: Boolean,
    onStartTrial: (Long) -> Unit,
    onPurchase: (Long) -> Unit,
    onRefresh: () -> Unit,
    onOpenPaper: (Long) -> Unit,
    onDummyPurchase: (Long) -> Unit,
) {
    val singletons = AppScreenLambdas.MainActivityScreens
    // Holds the paper id waiting for demo-unlock confirmation, and null means no dialog. It is
    // held with remember rather than rememberSaveable, so a configuration change drops a pending
    // confirmation.
    val dummyConfirmPaperId = remember { mutableStateOf<Long?>(null) }
    // Adapts the caller's id-based callbacks to take the whole paper, passing only its id on. It
    // shares the confirmation state with every card.
    val itemContent = StudentPapersItemContent(
        items = papers,
        accentPairs = paperAccentPairs,
        onSubscribedPaperTap = { onOpenPaper(it.id) },
        onStartTrial = { onStartTrial(it.id) },
        onOpenPaperWebPurchase = { onPurchase(it.id) },
        dummyPurchaseEnabled = dummyPurchaseEnabled,
        dummyConfirmPaperId = dummyConfirmPaperId,
    )
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item(content = singletons.papersHeaderItem)
        item {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // Empty text when there is no trial end date. The Text still takes the weighted
                // width, so the refresh button stays at the right end.
                Text(
                    text = trialAccessEndsAtIso?.let { "${uiTitleWords("Trial access until")}: ${formatIsoAccessDisplay(it)}" }.orEmpty(),
                    modifier = Modifier.weight(1f),
                    color = Color(0xFF3730A3),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                TextButton(onClick = onRefresh, content = singletons.refreshButtonLabel)
            }
        }
        // The progress bar is added above the list while loading, and any papers already shown
        // stay visible under it.
        if (loading) {
            item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
        }
        // An empty paper list shows the placeholder item, even while loading.
        if (papers.isEmpty()) {
            item(content = singletons.noPapersItem)
        } else {
            // Keys are paper ids, so ids must be unique within papers. The receiver passed in is
            // the item's LazyItemScope.
            items(papers.size, key = { papers[it].id }) { index -> itemContent(this, index) }
        }
    }
    // The dialog sits at screen level, so it stays open however the list scrolls. Confirming
    // clears the id before calling onDummyPurchase, which removes the dialog on the next
    // recomposition whatever the callback does. Dismissing only clears the id.
    dummyConfirmPaperId.value?.let { id ->
        DemoUnlockConfirmDialog(
            onConfirm = {
                dummyConfirmPaperId.value = null
                onDummyPurchase(id)
            },
            onDismiss = { dummyConfirmPaperId.value = null },
        )
    }
}

/** Confirm dialog of every demo unlock (papers, exam series, complete paper). */
@Composable
internal fun DemoUnlockConfirmDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    val singletons = AppScreenLambdas.MainActivityScreens
    // Both a tap outside the dialog and the cancel button call onDismiss. Only the unlock button
    // calls onConfirm.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onConfirm, content = singletons.unlockButtonLabel) },
        dismissButton = { TextButton(onClick = onDismiss, content = singletons.cancelButtonLabel) },
        title = singletons.demoUnlockDialogTitle,
        text = singletons.demoUnlockDialogText,
    )
}

/** The tile's one action, chosen in the same order as its status label. */
private class StudentPapersCardClick(
    private val item: SubscriptionPaperItem,
    private val onSubscribedPaperTap: (SubscriptionPaperItem) -> Unit,
    private val onStartTrial: (SubscriptionPaperItem) -> Unit,
    private val onOpenPaperWebPurchase: (SubscriptionPaperItem) -> Unit,
) : () -> Unit {
    /**
     * The first matching flag wins, so a paper that is subscribed and also offers a trial opens
     * its exams rather than starting a trial.
     */
    override fun invoke() = when {
        item.is_subscribed -> onSubscribedPaperTap(item)
        item.trial_available -> onStartTrial(item)
        else -> onOpenPaperWebPurchase(item)
    }
}

/**
 * Draws a card body from values the caller has already computed. From top to bottom: the accent
 * strip, the name, the description when non-empty, the price with the struck original when
 * discounted, the exam count and pack length, a banner, the status row and an optional demo-unlock
 * button.
 */
@Composable
private fun StudentPapersCardContent(
    colorPrimary: Color,
    colorSecondary: Color,
    item: SubscriptionPaperItem,
    dummyPurchaseEnabled: Boolean,
    displayName: String,
    displayDescription: String,
    displayPrice: String,
    hasDiscount: Boolean,
    dummyConfirmPaperId: MutableState<Long?>,
    statusIcon: ImageVector,
    statusTint: Color,
    statusLabel: String,
) {
    val singletons = AppScreenLambdas.MainActivityScreens
    // A 6dp strip across the card top, fading from the primary colour on the left to the secondary
    // on the right.
    Box(
        Modifier
            .fillMaxWidth()
            .height(6.dp)
            .background(Brush.horizontalGradient(listOf(colorPrimary, colorSecondary))),
    )
    Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(displayName, color = Color(0xFF0F172A), fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
        if (displayDescription.isNotEmpty()) {
            Text(displayDescription, color = Color(0xFF475569), fontSize = 13.sp, lineHeight = 19.sp)
        }
        Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(displayPrice, color = colorPrimary, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
            // The struck-through figure is the actual price, formatted in the same currency as the
            // charged price.
            if (hasDiscount) {
                Text(
                    formatInrFromPaise(item.actual_price_paise, item.currency),
                    color = Color(0xFF94A3B8),
                    fontSize = 13.sp,
                    textDecoration = TextDecoration.LineThrough,
                )
            }
        }
        Text(
            text = "${item.exam_count} exams  •  ${item.duration_days}-day pack",
            color = Color(0xFF475569),
            fontSize = 12.sp,
        )
        // Subscribed papers get the subscribedBanner content, and all others get the checkout
        // notice.
        Surface(
            shape = RoundedCornerShape(14.dp),
            color = if (item.is_subscribed) Color(0xFFDCFCE7) else Color(0xFFFEF3C7),
            content = if (item.is_subscribed) singletons.subscribedBanner else singletons.razorpayCheckoutNotice,
        )
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Icon(statusIcon, contentDescription = null, modifier = Modifier.size(18.dp), tint = statusTint)
            Text(statusLabel, color = statusTint, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }
        // Offered only for unsubscribed papers while the flag is on. The tap just records the id,
        // and confirmation and the unlock call happen in StudentPapersScreen.
        if (dummyPurchaseEnabled && !item.is_subscribed) {
            OutlinedButton(
                onClick = { dummyConfirmPaperId.value = item.id },
                content = singletons.demoUnlockButtonLabel,
            )
        }
    }
}

/**
 * Composes the card for one list index. It holds the papers, the accent pairs, the three tap
 * callbacks and the shared confirmation state that every card writes to.
 */
private class StudentPapersItemContent(
    private val items: List<SubscriptionPaperItem>,
    private val accentPairs: List<Pair<Color, Color>>,
    private val onSubscribedPaperTap: (SubscriptionPaperItem) -> Unit,
    private val onStartTrial: (SubscriptionPaperItem) -> Unit,
    private val onOpenPaperWebPurchase: (SubscriptionPaperItem) -> Unit,
    private val dummyPurchaseEnabled: Boolean,
    private val dummyConfirmPaperId: MutableState<Long?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items. The lazy list passes 0 up to papers.size − 1, and items
        // is that same list.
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
            // The day count comes straight from the paper. For example, 7 gives "Tap to start
            // 7-day free trial".
            item.trial_available -> "Tap to start ${item.trial_duration_days}-day free trial"
            else -> uiTitleWords("Tap to pay securely with Razorpay")
        }
        // The icon follows the same order of checks as the label, so the two always match.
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
            // All display values are computed above, so the card body does no lookups of its own.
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
