/*
 * Returns the repository's promotions Result for the dashboard as is, with no change to state.
 */
package com.talvano.app.ui.student

import com.talvano.app.network.model.PromotionsPayload

suspend fun StudentPortalViewModel.fetchDashboardPromotions(): Result<PromotionsPayload> = repo.myPromotions()
