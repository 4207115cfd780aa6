/*
 * Shows the caller's papers filtered to the subscribed ones. They sit between a header row with a
 * refresh button and a full-width button that calls onOpenPlans. StudentSubscriptionsItemContent
 * draws each entry, and the key and content type are read by index from the same filtered list.
 * All three must be built from that list so the indexes agree. Every entry shares the one
 * onOpenExamList callback.
 */
package com.talvano.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talvano.app.network.model.SubscriptionPaperItem
import com.talvano.app.ui.theme.MahatetBrand

/**
 * My subscriptions (tab "subscriptions"): the subscribed papers with their "Active" chip and
 * "Access until" date; a card opens the exam list, the button opens the papers store.
 */
@Composable
fun StudentSubscriptionsScreen(
    papers: List<SubscriptionPaperItem>,
    onOpenPlans: () -> Unit,
    onRefresh: () -> Unit,
    onOpenExamList: () -> Unit,
) {
    val singletons = AppScreenLambdas.MainActivityScreens
    // The filter runs again on each recomposition and keeps the order of papers.
    val subscribed: List<Any> = papers.filter { it.is_subscribed }
    val itemContent = StudentSubscriptionsItemContent(subscribed, onOpenExamList)
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            // Inside Row, `this` becomes the RowScope, so the item scope is captured here to pass
            // to the header content.
            val itemScope = this
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                // The weighted Box gives the header all leftover width, which keeps the refresh
                // button at the right.
                Box(Modifier.weight(1f)) { singletons.subscriptionsHeaderItem(itemScope) }
                TextButton(onClick = onRefresh, content = singletons.refreshButtonLabel)
            }
        }
        items(
            count = subscribed.size,
            key = StudentSubscriptionsItemKey({ (it as SubscriptionPaperItem).id }, subscribed),
            contentType = StudentSubscriptionsItemContentType(StudentSubscriptionsNullContentType, subscribed),
        ) { index -> itemContent(this, index) }
        // The plans button always comes last, even when nothing is subscribed.
        item {
            Button(
                onClick = onOpenPlans,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = MahatetBrand),
                content = singletons.viewPapersButtonLabel,
            )
        }
    }
}
