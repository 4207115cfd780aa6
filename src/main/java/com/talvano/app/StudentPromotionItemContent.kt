package com.talvano.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.talvano.app.network.model.PromotionItem

private class StudentPromotionItemContent(
    private val items: List<PromotionItem>,
    private val onNavigateInternal: (String) -> Unit,
    private val onOpenPromotionLink: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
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
