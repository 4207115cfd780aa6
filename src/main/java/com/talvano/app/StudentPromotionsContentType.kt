package com.talvano.app

import com.talvano.app.network.model.PromotionItem

/**
 * Maps a list index to its item's content type, which may be null.
 */
private class StudentPromotionsContentType(
    private val contentType: (PromotionItem) -> Any?,
    private val items: List<PromotionItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
