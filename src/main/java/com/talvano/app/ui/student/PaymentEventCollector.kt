/*
 * Turns Razorpay payment results into student portal screen state. Each non-null event from the
 * flow is handled in emit. A Success event sets a loading flag and verifies the payment with the
 * repository call that matches its target (exam, plan or series). It then reloads the lists that
 * purchase affects and publishes one combined state, with any refresh errors merged in. A Failure
 * event only sets an error message. The collector reads and replaces viewModel.uiState directly,
 * so each step copies the current state, and after a non-null event the coordinator's consumeEvent
 * is called.
 */
package com.talvano.app.ui.student

import com.talvano.app.payment.RazorpayCoordinator
import com.talvano.app.payment.RazorpayPaymentEvent
import com.talvano.app.ui.common.mergeUserVisibleErrors
import com.talvano.app.ui.common.userVisibleMessage
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Holds no state of its own; every read and write goes through the view model passed in, using its
 * uiState and repo.
 */
internal class PaymentEventCollector(private val viewModel: StudentPortalViewModel) : FlowCollector<RazorpayPaymentEvent?> {

    /**
     * Flow collection calls emit once per value and waits for it to return before delivering the
     * next, so a second payment event is not processed while verification and refresh of the first
     * are still suspended.
     */
    override suspend fun emit(event: RazorpayPaymentEvent?) {
        // Three cases are handled: Success, Failure and null. Only the first two reach the
        // consumeEvent call at the end.
        when (event) {
            is RazorpayPaymentEvent.Success -> {
                // Mark verification as in progress and clear any previous error.
                viewModel.uiState = viewModel.uiState.copy(
                    isLoading = true,
                    errorMessage = null,
                )
                // Each target branch has the same shape: verify, refresh on success, then publish.
                // They differ in which repository call verifies, which tab is shown and which
                // lists are reloaded.
                when (val target = event.target) {
                    is RazorpayPaymentEvent.Target.Exam -> {
                        // A blank server message falls back to the default text, so infoMessage
                        // is never blank after a verified payment.
                        viewModel.repo.verifyPurchase(target.examId, event.orderId, event.paymentId, event.signature)
                            .fold(
                                onSuccess = { msg ->
                                    // The new screen and message are published together with the refreshed data.
                                    var updated = viewModel.uiState.copy(
                                        selectedTab = "list",
                                        selectedExamId = null,
                                        infoMessage = msg.ifBlank { "Payment successful. You can start the exam now." },
                                    )

                                    val results = coroutineScope { viewModel.loadExamsAndPayments() }
                                    val myExams = results.first
                                    val paymentResult = results.second

                                    if (myExams.isSuccess) {
                                        // A failed exams refresh leaves the previous exams list in
                                        // place; only errorMessage records the failure.
                                        updated = updated.copy(exams = myExams.getOrThrow())
                                    }
                                    myExams.exceptionOrNull()?.let { t ->
                                        android.util.Log.w("CrackTETStudent", "myExams refresh after payment verify failed", t)
                                        // errorMessage was cleared when verification started, so
                                        // the first merge here combines with null. If payment
                                        // history also fails, its message is merged on top of this
                                        // one rather than replacing it.
                                        updated = updated.copy(errorMessage = mergeUserVisibleErrors(updated.errorMessage, t.userVisibleMessage("Payment verified but the exam list could not refresh.")))
                                    }
                                    if (paymentResult.isSuccess) {
                                        // Same rule as exams: payment history is replaced only
                                        // when its refresh succeeded.
                                        updated = updated.copy(paymentHistory = paymentResult.getOrThrow())
                                    }
                                    paymentResult.exceptionOrNull()?.let { t ->
                                        android.util.Log.w("CrackTETStudent", "myPayments refresh after payment verify failed", t)
                                        updated = updated.copy(errorMessage = mergeUserVisibleErrors(updated.errorMessage, t.userVisibleMessage("Payment verified but payment history could not refresh.")))
                                    }
                                    viewModel.uiState = updated
                                },
                                onFailure = { throwable ->
                                    android.util.Log.w("CrackTETStudent", "verifyPurchase failed", throwable)
                                    viewModel.uiState = viewModel.uiState.copy(errorMessage = throwable.userVisibleMessage("Could not verify payment."))
                                },
                            )
                    }

                    is RazorpayPaymentEvent.Target.Plan -> {
                        // A plan purchase lands on the dashboard rather than the list, and
                        // selectedExamId is left unchanged.
                        viewModel.repo.verifySubscriptionPurchase(target.paperId, event.orderId, event.paymentId, event.signature)
                            .fold(
                                onSuccess = { msg ->
                                    var updated = viewModel.uiState.copy(
                                        selectedTab = "dashboard",
                                        infoMessage = msg.ifBlank { "Paper purchase successful. Your subscription is active now." },
                                    )

                                    val triple = coroutineScope { loadPaperPurchase(viewModel) }
                                    val mySubsRes = triple.first
                                    val myExamsRes = triple.second
                                    val myPaymentsRes = triple.third

                                    if (mySubsRes.isSuccess) updated = updated.copy(subscriptionPapers = mySubsRes.getOrThrow().items, dummyPurchaseEnabledPapers = mySubsRes.getOrThrow().dummyPurchaseEnabled)
                                    mySubsRes.exceptionOrNull()?.let { t ->
                                        android.util.Log.w("CrackTETStudent", "mySubscriptionPapers refresh after paper verify failed", t)
                                        // If this refresh fails, both subscriptionPapers and its
                                        // dummy-mode flag keep their previous values, because they
                                        // come from the same result.
                                        updated = updated.copy(errorMessage = mergeUserVisibleErrors(updated.errorMessage, t.userVisibleMessage("Paper purchase verified but papers could not refresh.")))
                                    }
                                    if (myExamsRes.isSuccess) updated = updated.copy(exams = myExamsRes.getOrThrow())
                                    myExamsRes.exceptionOrNull()?.let { t ->
                                        android.util.Log.w("CrackTETStudent", "myExams refresh after paper verify failed", t)
                                        // In the plan branch up to three refresh failures can be
                                        // merged, in this order: papers, exams, then payment
                                        // history.
                                        updated = updated.copy(errorMessage = mergeUserVisibleErrors(updated.errorMessage, t.userVisibleMessage("Paper purchase verified but exams could not refresh.")))
                                    }
                                    if (myPaymentsRes.isSuccess) updated = updated.copy(paymentHistory = myPaymentsRes.getOrThrow())
                                    myPaymentsRes.exceptionOrNull()?.let { t ->
                                        android.util.Log.w("CrackTETStudent", "myPayments refresh after paper verify failed", t)
                                        updated = updated.copy(errorMessage = mergeUserVisibleErrors(updated.errorMessage, t.userVisibleMessage("Paper purchase verified but payment history could not refresh.")))
                                    }
                                    viewModel.uiState = updated
                                },
                                onFailure = { throwable ->
                                    android.util.Log.w("CrackTETStudent", "verifySubscriptionPurchase failed", throwable)
                                    viewModel.uiState = viewModel.uiState.copy(errorMessage = throwable.userVisibleMessage("Could not verify paper payment."))
                                },
                            )
                    }

                    is RazorpayPaymentEvent.Target.Series -> {
                        // A series counts as a complete paper if it is listed there, or if the first matching series says so.
                        val isComplete =
                            viewModel.uiState.completePaperList.any { it.id == target.seriesId } ||
                                viewModel.uiState.examSeriesList.firstOrNull { s -> s.id == target.seriesId }?.is_complete_paper == true
                        // Example: for seriesId 7, verifyCompletePaperPurchase is used if
                        // completePaperList contains id 7, or if the first examSeriesList entry
                        // with id 7 has is_complete_paper true. If neither holds, including when
                        // no series with id 7 is loaded, verifyExamSeriesPurchase is used. Both
                        // results go through the same fold below.
                        val verifyResult = if (isComplete) {
                            viewModel.repo.verifyCompletePaperPurchase(target.seriesId, event.orderId, event.paymentId, event.signature)
                        } else {
                            viewModel.repo.verifyExamSeriesPurchase(target.seriesId, event.orderId, event.paymentId, event.signature)
                        }
                        // paymentSeriesId and the tab are changed only on success; a failed
                        // verification leaves them as they were and sets just errorMessage.
                        verifyResult.fold(
                            onSuccess = { msg ->
                                var updated = viewModel.uiState.copy(
                                    selectedTab = "list",
                                    paymentSeriesId = null,
                                    infoMessage = msg.ifBlank { "Series purchase successful. Your exams are unlocked." },
                                )

                                val results = coroutineScope { loadSeriesPurchaseRefresh(viewModel) }
                                val myExamsRes = results.exams
                                val seriesRes = results.series
                                val completeRes = results.completePaper
                                val myPaymentsRes = results.payments

                                if (myExamsRes.isSuccess) updated = updated.copy(exams = myExamsRes.getOrThrow())
                                myExamsRes.exceptionOrNull()?.let { t ->
                                    android.util.Log.w("CrackTETStudent", "myExams refresh after series verify failed", t)
                                    updated = updated.copy(errorMessage = mergeUserVisibleErrors(updated.errorMessage, t.userVisibleMessage("Purchase verified but the exam list could not refresh.")))
                                }
                                if (seriesRes.isSuccess) updated = updated.copy(examSeriesList = seriesRes.getOrThrow().items, dummyPurchaseEnabledExamSeries = seriesRes.getOrThrow().dummyPurchaseEnabled)
                                seriesRes.exceptionOrNull()?.let { t ->
                                    android.util.Log.w("CrackTETStudent", "myExamSeries refresh after series verify failed", t)
                                    // examSeriesList and its dummy-mode flag come from one result,
                                    // so a failed refresh keeps both at their previous values.
                                    updated = updated.copy(errorMessage = mergeUserVisibleErrors(updated.errorMessage, t.userVisibleMessage("Purchase verified but exam series could not refresh.")))
                                }
                                if (completeRes.isSuccess) updated = updated.copy(completePaperList = completeRes.getOrThrow().items, dummyPurchaseEnabledCompletePaper = completeRes.getOrThrow().dummyPurchaseEnabled)
                                if (myPaymentsRes.isSuccess) updated = updated.copy(paymentHistory = myPaymentsRes.getOrThrow())
                                myPaymentsRes.exceptionOrNull()?.let { t ->
                                    android.util.Log.w("CrackTETStudent", "myPayments refresh after series verify failed", t)
                                    // This is the last refresh step. updated now holds every list
                                    // that reloaded and all merged errors, and the single
                                    // assignment below publishes them at once.
                                    updated = updated.copy(errorMessage = mergeUserVisibleErrors(updated.errorMessage, t.userVisibleMessage("Purchase verified but payment history could not refresh.")))
                                }
                                viewModel.uiState = updated
                            },
                            onFailure = { throwable ->
                                android.util.Log.w("CrackTETStudent", "verifyExamSeriesPurchase failed", throwable)
                                viewModel.uiState = viewModel.uiState.copy(errorMessage = throwable.userVisibleMessage("Could not verify payment."))
                            },
                        )
                    }
                }
                // Runs after whichever target branch ran, on both the success and failure paths,
                // because fold returns normally in each. It copies the state those paths just
                // wrote, so only isLoading changes here.
                viewModel.uiState = viewModel.uiState.copy(isLoading = false)
            }
            is RazorpayPaymentEvent.Failure -> {
                // A null, empty or whitespace-only message falls back to the default text.
                // isLoading is not touched here.
                viewModel.uiState = viewModel.uiState.copy(
                    errorMessage = event.message?.trim()?.takeIf { it.isNotEmpty() } ?: "Payment did not complete.",
                )
            }
            // Returns before consumeEvent, so a null value from the flow changes no state and
            // triggers no consume call.
            null -> return
        }
        // Reached only after a Success or Failure has been fully handled, including the isLoading
        // reset. consumeEvent is therefore called once per non-null event, after the state for it
        // is published.
        RazorpayCoordinator.consumeEvent()
    }
}
