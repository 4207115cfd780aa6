/*
 * Runs the subscription papers, exams and payments requests concurrently in the caller's scope and
 * returns their Result values together, unwrapped, as a Triple.
 */
package com.talvano.app.ui.student

import com.talvano.app.network.model.ExamSummary
import com.talvano.app.network.model.PaymentHistoryPayload
import com.talvano.app.network.model.ShopListResult
import com.talvano.app.network.model.SubscriptionPaperItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.loadSubscriptionBundle(
    viewModel: StudentPortalViewModel,
): Triple<Result<ShopListResult<SubscriptionPaperItem>>, Result<List<ExamSummary>>, Result<PaymentHistoryPayload>> {
    val pl = async { viewModel.repo.mySubscriptionPapers() }
    val ex = async { viewModel.repo.myExams() }
    val pay = async { viewModel.repo.myPayments() }
    // Triple order is papers, exams, payments, and awaiting in this order still lets all three run
    // at once.
    return Triple(pl.await(), ex.await(), pay.await())
}
