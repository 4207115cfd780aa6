/*
 * Fetches subscription papers from the repository as a Result holding a ShopListResult.
 */
package com.talvano.app.ui.student

import com.talvano.app.network.model.ShopListResult
import com.talvano.app.network.model.SubscriptionPaperItem

internal suspend fun StudentPortalViewModel.loadPapers(): Result<ShopListResult<SubscriptionPaperItem>> =
    repo.mySubscriptionPapers()
