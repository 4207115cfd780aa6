/*
 * Starts the subscription paper, exam and payment fetches at the same time in the caller's scope,
 * then waits for all three and returns their results together.
 */
package com.talvano.app.ui.student

import com.talvano.app.network.model.ExamSummary
import com.talvano.app.network.model.PaymentHistoryPayload
import com.talvano.app.network.model.ShopListResult
import com.talvano.app.network.model.SubscriptionPaperItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

suspend fun CoroutineScope.loadPaperPurchase(
    viewModel: StudentPortalViewModel,
): Triple<
    Result<ShopListResult<SubscriptionPaperItem>>,
    Result<List<ExamSummary>>,
    Result<PaymentHistoryPayload>,
    > {
    val papersDeferred = async { viewModel.fetchPaperPurchaseSubscriptions() }
    val examsDeferred = async { viewModel.fetchPaperPurchaseExams() }
    val paymentsDeferred = async { viewModel.fetchPaperPurchasePayments() }
    // Slots are papers, exams, payments. The exam series loader puts exams first instead, so
    // callers that destructure this Triple must follow this order.
    return Triple(papersDeferred.await(), examsDeferred.await(), paymentsDeferred.await())
}
