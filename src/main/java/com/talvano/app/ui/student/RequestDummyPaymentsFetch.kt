/*
 * Turns the repository's payments call into an object invoked like a function.
 */
package com.talvano.app.ui.student

import com.talvano.app.network.model.PaymentHistoryPayload
import kotlinx.coroutines.CoroutineScope

class RequestDummyPaymentsFetch(private val viewModel: StudentPortalViewModel) {

            /**
             * Passes the repository's Result through unchanged, leaving failure handling to the
             * caller.
             */
            suspend operator fun invoke(scope: CoroutineScope): Result<PaymentHistoryPayload> = viewModel.repo.myPayments()
        }
