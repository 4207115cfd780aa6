/*
 * Runs the exam, exam series and payment history fetches at the same time in the caller's scope
 * and returns all three results together as one Triple.
 */
package com.talvano.app.ui.student

import com.talvano.app.network.model.ExamSeriesRow
import com.talvano.app.network.model.ExamSummary
import com.talvano.app.network.model.PaymentHistoryPayload
import com.talvano.app.network.model.ShopListResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

suspend fun CoroutineScope.loadExamSeriesPurchase(
    viewModel: StudentPortalViewModel,
): Triple<
    Result<List<ExamSummary>>,
    Result<ShopListResult<ExamSeriesRow>>,
    Result<PaymentHistoryPayload>,
    > {
    val examsDeferred = async { viewModel.fetchExamSeriesExams() }
    val seriesDeferred = async { viewModel.fetchExamSeries() }
    val paymentsDeferred = async { viewModel.fetchPayments() }
    // Slots are exams, series, payments; awaiting one after another still takes about as long as
    // the slowest request.
    return Triple(examsDeferred.await(), seriesDeferred.await(), paymentsDeferred.await())
}
