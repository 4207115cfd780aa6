/*
 * Runs the given suspending block and returns its payment history payload.
 */
package com.talvano.app.data

import com.talvano.app.network.model.PaymentHistoryPayload

internal suspend fun myPaymentsResult(block: suspend () -> PaymentHistoryPayload): PaymentHistoryPayload =
    block()
