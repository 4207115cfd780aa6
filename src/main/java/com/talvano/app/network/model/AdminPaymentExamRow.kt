/*
 * A per-exam payment row keyed by exam_id, with the same count and amount fields as
 * AdminPaymentDailyRow.
 */
package com.talvano.app.network.model

data class AdminPaymentExamRow(
    val exam_id: Long? = null,
    val name: String? = null,
    val tx_count: Int? = null,
    val amount_paise: Long? = null,
    val amount_rupees: Double? = null
)
