/*
 * Publishes the latest Razorpay checkout outcome through one shared state flow slot that
 * collectors read and clear with consumeEvent, while pendingTarget separately holds a volatile
 * target reference.
 */
package com.talvano.app.payment

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Holds the pending Razorpay target and publishes checkout results as a state flow. */
object RazorpayCoordinator {
    private val _events = MutableStateFlow<RazorpayPaymentEvent?>(null)
    val events: StateFlow<RazorpayPaymentEvent?> = _events.asStateFlow()

    @Volatile
    var pendingTarget: RazorpayPaymentEvent.Target? = null

    fun publishSuccess(target: RazorpayPaymentEvent.Target, orderId: String, paymentId: String, signature: String) {
        _events.value = RazorpayPaymentEvent.Success(target, orderId, paymentId, signature)
    }

    fun publishFailure(code: Int, message: String?) {
        _events.value = RazorpayPaymentEvent.Failure(code, message)
    }

    /**
     * Resetting to null lets a later result equal to the previous one emit again, since a
     * StateFlow skips values equal to its current one.
     */
    fun consumeEvent() {
        _events.value = null
    }
}
