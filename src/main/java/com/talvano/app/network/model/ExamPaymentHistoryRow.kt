/*
 * One exam payment history row; every property has a default: id and amount_paise 0, the rest
 * null.
 */
package com.talvano.app.network.model

data class ExamPaymentHistoryRow(
    val id: Long = 0L,
    val type: String? = null,
    val exam_id: Long? = null,
    val exam_name: String? = null,
    val amount_paise: Int = 0,
    val currency: String? = null,
    val status: String? = null,
    val gateway: String? = null,
    val paid_at: String? = null,
    val payment_ref: String? = null
)
