/*
 * Starts a paid unlock for an exam series. The suspend function asks the repository for a payment
 * order and hands the response to openRazorpayCheckout, which builds the checkout options and
 * opens Razorpay's checkout on the activity. Progress and error text go back through the two
 * MutableState values the caller passes in. RazorpayCoordinator.pendingTarget is set before
 * checkout opens and cleared if opening fails.
 */
package com.talvano.app.ui.student.examseries

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import com.talvano.app.data.StudentExamRepository
import com.talvano.app.network.model.ExamSeriesRow
import com.talvano.app.network.model.RazorpayOrderResponse
import com.talvano.app.payment.RazorpayCoordinator
import com.talvano.app.payment.RazorpayPaymentEvent
import com.talvano.app.ui.theme.MahatetRazorpayThemeHex
import com.razorpay.Checkout
import org.json.JSONObject

internal suspend fun startExamSeriesPurchase(
    seriesId: Long?,
    useCompletePaperApi: Boolean,
    row: ExamSeriesRow,
    repository: StudentExamRepository,
    startingCheckout: MutableState<Boolean>,
    localError: MutableState<String?>,
    activity: ComponentActivity,
    titleWords: (String) -> String,
) {
    // The busy flag is raised and any earlier error is cleared before the null check, so a null
    // seriesId lowers the flag again at once.
    startingCheckout.value = true
    localError.value = null
    val sid = seriesId
    if (sid == null) {
        startingCheckout.value = false
        return
    }
    // The series order is used only when neither the flag nor the row marks a complete paper. If
    // either is true, for example useCompletePaperApi false with is_complete_paper true, the
    // complete-paper order is used.
    val orderResult = if (!useCompletePaperApi && !row.is_complete_paper) {
        repository.createExamSeriesPurchaseOrder(sid)
    } else {
        repository.createCompletePaperPurchaseOrder(sid)
    }
    orderResult.onSuccess { res ->
        runCatching {
            // The target is set before checkout opens, as openRazorpayCheckout expects, and it is
            // reset to null if opening throws.
            RazorpayCoordinator.pendingTarget = RazorpayPaymentEvent.Target.Series(sid)
            openRazorpayCheckout(activity, res, res.series_name ?: row.name)
        }.onFailure { e ->
            RazorpayCoordinator.pendingTarget = null
            // The exception message comes first, and the fallback text is used only when the
            // message is null.
            localError.value = e.message ?: titleWords("Could not open payment screen.")
        }
    }.onFailure { e ->
        localError.value = e.message ?: titleWords("Could not start payment.")
    }
    // Reached after both the success and the failure branch, because runCatching stops a checkout
    // error from propagating.
    startingCheckout.value = false
}

/** Opens Razorpay's checkout for a backend [order]; the caller sets the pending target first. */
internal fun openRazorpayCheckout(activity: Activity, order: RazorpayOrderResponse, description: String) {
    val checkout = Checkout()
    checkout.setKeyID(order.key)
    val options = JSONObject().apply {
        put("name", "TalvaNo")
        put("description", description)
        put("order_id", order.order_id)
        // Currency falls back to INR when the order has none, and amount is added only when it is
        // present.
        put("currency", order.currency ?: "INR")
        order.amount?.let { put("amount", it) }
        put(
            "prefill",
            JSONObject().apply {
                // Missing student details are sent as empty strings, so every prefill key is
                // always present.
                put("email", order.student_email ?: "")
                put("contact", order.student_contact ?: "")
                put("name", order.student_name ?: "")
            },
        )
        put("theme.color", MahatetRazorpayThemeHex)
    }
    checkout.open(activity, options)
}
