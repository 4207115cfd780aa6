/*
 * Lets a student pay for one exam. It loads this exam's earlier payments and shows the price and
 * validity. It then shows either an open button, when the exam is free or startable, or a Razorpay
 * pay button. Paying requests a purchase order from the repository and records the exam as
 * RazorpayCoordinator's pending target, then opens checkout. The payment result is handled outside
 * this composable, so nothing here marks the exam as paid. startingCheckout disables the button
 * and shows progress during that work, and localError holds the latest failure message for
 * display.
 */
package com.talvano.app.ui.payment

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvano.app.data.StudentExamRepository
import com.talvano.app.network.model.ExamPaymentHistoryRow
import com.talvano.app.network.model.ExamSummary
import com.talvano.app.payment.RazorpayCoordinator
import com.talvano.app.payment.RazorpayPaymentEvent
import com.talvano.app.ui.student.examseries.openRazorpayCheckout
import com.talvano.app.ui.common.displayTitleCase
import com.talvano.app.ui.common.formatListedExamPriceRupee
import com.talvano.app.ui.common.uiTitleWords
import com.talvano.app.ui.theme.MahatetBrand
import com.talvano.app.ui.theme.MahatetInk
import com.talvano.app.ui.theme.MahatetMuted
import kotlinx.coroutines.launch

/**
 * As a top-level value, the same lambda instance is reused on every recomposition.
 */
private val backIcon: @Composable () -> Unit = {
    Icon(Icons.Default.ArrowBack, contentDescription = "Back")
}

/**
 * Pays for one exam (tab "payment"): Razorpay checkout with the backend's order for [examId];
 * the result is verified by the portal's payment collector. Earlier payments of this exam are
 * listed; once the exam can be started, [onSuccess] leads on.
 */
@Composable
fun ExamPaymentScreen(
    examId: Long,
    exam: ExamSummary?,
    repo: StudentExamRepository,
    formatRupees: (Int) -> String,
    formatIsoDate: (String?) -> String,
    paymentStatusLabel: (String?) -> String,
    onDismiss: () -> Unit,
    onSuccess: () -> Unit,
) {
    // Safe cast that yields null when the context is not a ComponentActivity. The later
    // requireNotNull then throws inside runCatching, and the user sees an error message instead of
    // a crash.
    val activity = LocalContext.current as? ComponentActivity
    // Tied to this composition, so an order request still running is cancelled when the screen
    // leaves.
    val scope = rememberCoroutineScope()
    // Set on tap and cleared once the order request and the checkout attempt have finished. It
    // disables the pay button to block a second order.
    var startingCheckout by remember { mutableStateOf(false) }
    var localError by remember { mutableStateOf<String?>(null) }
    // Keyed on examId, so switching exams resets the list to empty instead of briefly showing the
    // previous exam's payments.
    var payments by remember(examId) { mutableStateOf<List<ExamPaymentHistoryRow>>(emptyList()) }
    // Refetches whenever examId changes. myPayments returns every exam payment, and only rows for
    // this exam are kept. On failure the list is left as it was, empty for a fresh exam.
    LaunchedEffect(examId) {
        repo.myPayments().onSuccess { h -> payments = h.exam_payments.filter { it.exam_id == examId } }
    }
    // A missing exam, or null flags, counts as locked. For example, is_free false with can_start
    // null shows the pay button.
    val unlocked = exam?.is_free == true || exam?.can_start == true
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onDismiss, content = backIcon)
            // The title falls back to "Exam" when the name is null or blank. Otherwise the name is
            // title-cased for display.
            Text(
                exam?.name?.takeIf { it.isNotBlank() }?.let { displayTitleCase(it) } ?: uiTitleWords("Exam"),
                color = MahatetInk,
                fontSize = 20.sp,
                fontWeight = FontWeight.ExtraBold,
            )
        }
        // The price is passed through even when the exam is null, so that formatter sets what a
        // missing price looks like.
        Text(formatListedExamPriceRupee(exam?.price), color = MahatetBrand, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold)
        // The validity line appears only for a non-blank date.
        exam?.valid_until?.takeIf { it.isNotBlank() }?.let {
            Text("${uiTitleWords("Valid until")}: ${formatIsoDate(it)}", color = MahatetMuted, fontSize = 13.sp)
        }
        // One line per earlier payment: amount, status label and payment date, each formatted by
        // the caller-supplied functions.
        payments.forEach { p ->
            Text(
                "${formatRupees(p.amount_paise)} · ${paymentStatusLabel(p.status)} · ${formatIsoDate(p.paid_at)}",
                color = Color(0xFF334155),
                fontSize = 13.sp,
            )
        }
        // Free or startable exams skip payment entirely, and the button just calls onSuccess.
        if (unlocked) {
            Button(onClick = onSuccess, shape = RoundedCornerShape(12.dp)) {
                Text(uiTitleWords("Open exams"), fontWeight = FontWeight.Bold)
            }
        } else {
            Button(
                onClick = {
                    startingCheckout = true
                    localError = null
                    scope.launch {
                        // Checkout opens only after the backend order exists. A failed order
                        // request goes straight to the outer onFailure and never touches the
                        // coordinator.
                        repo.createPurchaseOrder(examId).onSuccess { order ->
                            runCatching {
                                // MainActivity reads the target when Razorpay reports back.
                                RazorpayCoordinator.pendingTarget = RazorpayPaymentEvent.Target.Exam(examId)
                                // The pending target is set on the line before this, so it is in
                                // place before checkout opens. The checkout label prefers the
                                // order's exam name, then the exam's name, then "Exam".
                                openRazorpayCheckout(requireNotNull(activity), order, order.exam_name ?: exam?.name ?: "Exam")
                            }.onFailure { e ->
                                RazorpayCoordinator.pendingTarget = null
                                // Clearing the target first means a failed checkout leaves no
                                // pending exam behind for a later Razorpay callback.
                                localError = e.message ?: uiTitleWords("Could not open payment screen.")
                            }
                        }.onFailure { e ->
                            localError = e.message ?: uiTitleWords("Could not start payment.")
                        }
                        // Runs after either branch, so the button is re-enabled whether the order
                        // failed, checkout failed or checkout opened.
                        startingCheckout = false
                    }
                },
                enabled = !startingCheckout,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = MahatetBrand),
            ) { Text(uiTitleWords("Pay securely with Razorpay"), fontWeight = FontWeight.Bold) }
        }
        // Progress bar shown for as long as the pay button is disabled.
        if (startingCheckout) LinearProgressIndicator(Modifier.fillMaxWidth())
        // Shows the most recent error. It is cleared at the start of each new pay attempt.
        localError?.let { Text(it, color = Color(0xFFB91C1C), fontSize = 13.sp, fontWeight = FontWeight.SemiBold) }
    }
}
