/*
 * Starts the purchase of one subscription paper. It records the paper as pending, asks the
 * repository for a payment order, then either puts a checkout request into the UI state or reports
 * an error. The pending id is cleared on every failure path except a multiple-login error. The
 * loading flag is lowered once the order call has settled.
 */
package com.talvano.app.ui.student

import android.util.Log
import com.talvano.app.network.model.RazorpayOrderResponse
import com.talvano.app.payment.RazorpayCoordinator
import com.talvano.app.payment.RazorpayPaymentEvent
import com.talvano.app.ui.common.userVisibleMessage

internal suspend fun StudentPortalViewModel.runPaperPurchase(
    setPendingPaperId: (Long?) -> Unit,
    pid: Long,
    fromResume: Boolean,
    paperTitle: String,
) {
    setPendingPaperId(pid)
    // A resumed purchase shows an info line naming the paper, while a fresh one clears any earlier
    // info.
    val shopInfo = if (fromResume) {
        "Resumed your pending paper purchase for $paperTitle."
    } else {
        null
    }
    uiState = uiState.copy(isLoading = true, errorMessage = null, infoMessage = shopInfo)
    repo.createSubscriptionPurchaseOrder(pid).fold(
        onSuccess = { order: RazorpayOrderResponse ->
            val ok = !order.order_id.isNullOrBlank() && !order.key.isNullOrBlank()
            if (ok) {
                // Records this paper as the target for the next payment event before the checkout
                // request is published.
                RazorpayCoordinator.pendingTarget = RazorpayPaymentEvent.Target.Plan(pid)
                uiState = uiState.copy(
                    pendingPaperCheckout = PaperCheckoutRequest(pid, order),
                )
            } else {
                // A null, empty or whitespace-only server message falls back to the default text.
                val messageText = order.message
                uiState = uiState.copy(
                    errorMessage = messageText?.trim()?.takeIf { it.isNotEmpty() }
                        ?: "Could not start payment.",
                )
                setPendingPaperId(null)
            }
        },
        onFailure = { ex ->
            Log.w("CrackTETStudent", "createSubscriptionPurchaseOrder failed", ex)
            val msgText = ex.userVisibleMessage("Could not start paper payment.")
            uiState = uiState.copy(errorMessage = msgText)
            // Keep the pending paper when the session was taken over by another login.
            if (!msgText.equals("Multipal Login Detected .", ignoreCase = true)) {
                setPendingPaperId(null)
            }
        },
    )
    uiState = uiState.copy(isLoading = false)
}
