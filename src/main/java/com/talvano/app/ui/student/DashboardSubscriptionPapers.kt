/*
 * Returns the repository's Result for the subscription paper list on the dashboard unchanged; it
 * makes the same repository call as the reconnect version.
 */
package com.talvano.app.ui.student

import com.talvano.app.network.model.ShopListResult
import com.talvano.app.network.model.SubscriptionPaperItem

suspend fun StudentPortalViewModel.fetchDashboardSubscriptionPapers(): Result<ShopListResult<SubscriptionPaperItem>> =
    repo.mySubscriptionPapers()
