/*
 * Makes the same repository promotions request as the dashboard version and returns its Result
 * unchanged.
 */
package com.talvano.app.ui.student

import com.talvano.app.network.model.PromotionsPayload

suspend fun StudentPortalViewModel.fetchReconnectPromotions(): Result<PromotionsPayload> = repo.myPromotions()
