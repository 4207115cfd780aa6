/*
 * Fetches the promotions payload from the repository, wrapped in a Result.
 */
package com.talvano.app.ui.student

import com.talvano.app.network.model.PromotionsPayload

internal suspend fun StudentPortalViewModel.loadPromotions(): Result<PromotionsPayload> = repo.myPromotions()
