/*
 * Groups the outcomes of the exam, paper, series and promotion fetches into one value.
 */
package com.talvano.app.ui.student

import com.talvano.app.network.model.ExamSeriesRow
import com.talvano.app.network.model.ExamSummary
import com.talvano.app.network.model.PromotionsPayload
import com.talvano.app.network.model.ShopListResult
import com.talvano.app.network.model.SubscriptionPaperItem

/**
 * Each field holds its own Result, so one failed fetch leaves the other three readable.
 */
internal data class BootstrapFetchBundle(
    val exams: Result<List<ExamSummary>>,
    val papers: Result<ShopListResult<SubscriptionPaperItem>>,
    val series: Result<ShopListResult<ExamSeriesRow>>,
    val promotions: Result<PromotionsPayload>,
)
