package com.talvano.app.ui.student

import com.talvano.app.network.model.ExamSeriesRow
import com.talvano.app.network.model.ExamSummary
import com.talvano.app.network.model.PaymentHistoryPayload
import com.talvano.app.network.model.ShopListResult

/**
 * Each fetch keeps its own Result, so one failure leaves the other three usable.
 */
internal data class SeriesPurchaseRefresh(
    val exams: Result<List<ExamSummary>>,
    val series: Result<ShopListResult<ExamSeriesRow>>,
    val completePaper: Result<ShopListResult<ExamSeriesRow>>,
    val payments: Result<PaymentHistoryPayload>,
)
