/*
 * Holds three required strings, the order id, payment id and signature, none of them defaulted.
 */
package com.talvano.app.network.model

data class VerifyPurchaseRequest(
    val razorpay_order_id: String,
    val razorpay_payment_id: String,
    val razorpay_signature: String
)
