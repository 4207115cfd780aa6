package com.talvano.app

import com.talvano.app.network.model.PromotionItem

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
