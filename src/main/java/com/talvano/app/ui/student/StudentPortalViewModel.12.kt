package com.talvano.app.ui.student

import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import com.talvano.app.data.StudentExamRepository
import com.talvano.app.payment.RazorpayCoordinator
import com.talvano.app.ui.common.displayTitleCase
import com.talvano.app.ui.common.userVisibleMessage
import com.razorpay.Checkout
import org.json.JSONObject

class StudentPortalViewModel(application: Application) : AndroidViewModel(application) {
    private val repo: StudentExamRepository

    private var resumeAttemptedForSession = false

    private val authToken: String

    fun clearInfo() {
        uiState = uiState.copy(infoMessage = null)
    }

    fun clearMessages() {
        uiState = uiState.copy(errorMessage = null, infoMessage = null)
    }

    // Re-validates the session through the profile call, then resumes the pending paper purchase.
    suspend fun attemptMultipalLoginRecovery(
        pendingPaperId: Long,
        onPendingPaperPurchaseChange: (Long?) -> Unit,
    ): Boolean {
        uiState = uiState.copy(loading = true)
        val profile = repo.myProfile()
        // Loading is cleared before the failure check, so a failed profile call leaves no spinner.
        uiState = uiState.copy(loading = false)
        if (profile.isFailure) {
            // On failure, the pending id, screen and messages are left unchanged; the caller
            // decides what to do next.
            return false
        }
        uiState = uiState.copy(
            currentScreen = "dashboard",
            infoMessage = "Session verified. Continuing your pending purchase...",
            errorMessage = null,
        )
        // Falls back to "Selected paper" when the paper is not in the loaded list or its name is
        // blank.
        val displayName = uiState.subscriptionPapers.firstOrNull { it.id == pendingPaperId }?.name
            ?.takeIf { it.isNotBlank() }?.displayTitleCase() ?: "Selected paper"
        beginPaperPurchase(
            paperId = pendingPaperId,
            fromPendingResume = true,
            paperDisplayName = displayName,
            onPendingPaperPurchaseChange = onPendingPaperPurchaseChange,
        )
        return true
    }

    fun maybeResumePendingPaperPurchase(
        pendingPaperPurchaseId: Long?,
        onPendingChange: (Long?) -> Unit,
    ) {
        val pendingId = pendingPaperPurchaseId ?: return
        // Without a token nothing is resumed, and the pending id is left for a later call.
        if (authToken.isBlank()) return
        // Set before the purchase starts, so resume runs at most once per ViewModel, even if the
        // purchase later fails.
        if (resumeAttemptedForSession) return
        resumeAttemptedForSession = true
        uiState = uiState.copy(
            currentScreen = "dashboard",
        )
        val displayName = uiState.subscriptionPapers.firstOrNull { it.id == pendingId }?.name
            ?.takeIf { it.isNotBlank() }?.displayTitleCase() ?: "Selected paper"
        beginPaperPurchase(
            paperId = pendingId,
            fromPendingResume = true,
            paperDisplayName = displayName,
            onPendingPaperPurchaseChange = onPendingChange,
        )
    }

    fun failPaperCheckout(
        message: String,
        onPendingPaperPurchaseChange: (Long?) -> Unit,
    ) {
        RazorpayCoordinator.setPendingTarget(null)
        uiState = uiState.copy(
            pendingPaperCheckout = null,
            errorMessage = message,
        )
        onPendingPaperPurchaseChange(null)
    }

    fun openPendingPaperCheckout(
        activity: Activity,
        onPendingPaperPurchaseChange: (Long?) -> Unit,
    ): Boolean {
        // Returns false with no callback when no checkout is pending.
        val pending = uiState.pendingPaperCheckout ?: return false
        return try {
            val order = pending.order
            val checkout = Checkout()
            checkout.setKeyID(order.key)
            val options = JSONObject()
            options.put("name", "TalvaNo")
            options.put("description", order.paper_name ?: "Subscription paper")
            options.put("order_id", order.order_id)
            options.put("currency", order.currency ?: "INR")
            // Amount is omitted when null.
            order.amount?.let { options.put("amount", it.toInt()) }
            val prefill = JSONObject()
            prefill.put("email", order.student_email ?: "")
            prefill.put("contact", order.student_contact ?: "")
            prefill.put("name", order.student_name ?: "")
            options.put("prefill", prefill)
            options.put("theme.color", "#0EA5E9")
            checkout.open(activity, options)
            // The pending id is cleared and the request consumed only after open returns without
            // throwing.
            onPendingPaperPurchaseChange(null)
            consumePaperCheckoutRequest()
            true
        } catch (t: Throwable) {
            Log.w("CrackTETStudent", "openPendingPaperCheckout failed", t)
            RazorpayCoordinator.setPendingTarget(null)
            val message = t.userVisibleMessage("Could not open payment screen.")
            uiState = uiState.copy(pendingPaperCheckout = null, errorMessage = message)
            onPendingPaperPurchaseChange(null)
            false
        }
    }
}
