/*
 * Models a Razorpay checkout result as either Success, carrying the paid target with order,
 * payment and signature strings, or Failure with a code and optional message.
 */
package com.talvano.app.payment

sealed class RazorpayPaymentEvent {
    sealed class Target {
        data class Plan(val paperId: Long) : Target()
        data class Series(val seriesId: Long) : Target()
        data class Exam(val examId: Long) : Target()
    }

    data class Success(
        val target: Target,
        val orderId: String,
        val paymentId: String,
        val signature: String,
    ) : RazorpayPaymentEvent()

    data class Failure(val code: Int, val message: String?) : RazorpayPaymentEvent()
}
