/*
 * Makes the same repository call for subscription papers as the dashboard version and returns its
 * Result, which wraps a ShopListResult, without changes.
 */
package com.talvano.app.ui.student

import com.talvano.app.network.model.ShopListResult
import com.talvano.app.network.model.SubscriptionPaperItem

suspend fun StudentPortalViewModel.fetchReconnectSubscriptionPapers(): Result<ShopListResult<SubscriptionPaperItem>> =
    repo.mySubscriptionPapers()
