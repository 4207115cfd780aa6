/*
 * Gets the subscription paper shop list for paper purchase directly from
 * repo.mySubscriptionPapers().
 */
package com.talvano.app.ui.student

import com.talvano.app.network.model.ShopListResult
import com.talvano.app.network.model.SubscriptionPaperItem

suspend fun StudentPortalViewModel.fetchPaperPurchaseSubscriptions(): Result<ShopListResult<SubscriptionPaperItem>> =
    repo.mySubscriptionPapers()
