package com.talvano.app

import com.talvano.app.network.model.PromotionItem

/**
 * Yields null for every promotion, so no value is ever supplied.
 */
private object StudentPromotionsNoKey : (PromotionItem) -> Nothing? {
    override fun invoke(item: PromotionItem): Nothing? = null
}
