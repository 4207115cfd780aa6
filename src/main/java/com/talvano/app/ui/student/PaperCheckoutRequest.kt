/*
 * Pairs a paper id with the order created to pay for it.
 */
package com.talvano.app.ui.student

import com.talvano.app.network.model.RazorpayOrderResponse

data class PaperCheckoutRequest(
    val paperId: Long,
    val order: RazorpayOrderResponse,
)
