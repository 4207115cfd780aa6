package com.talvano.app

import com.talvano.app.network.model.PromotionItem

/**
 * Maps a list index to its item's key. The index must lie within items.
 */
private class StudentPromotionsItemKey(
    private val key: (PromotionItem) -> String,
    private val items: List<PromotionItem>
) : (Int) -> String {
    override fun invoke(index: Int): String = key(items[index])
}
