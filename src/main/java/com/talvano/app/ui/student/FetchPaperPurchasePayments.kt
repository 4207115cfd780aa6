/*
 * Gets the payment history for paper purchase from repo.myPayments().
 */
package com.talvano.app.ui.student

import com.talvano.app.network.model.PaymentHistoryPayload

suspend fun StudentPortalViewModel.fetchPaperPurchasePayments(): Result<PaymentHistoryPayload> =
    repo.myPayments()
