/*
 * Describes one payment record for an exam series; the amount is an integer in paise, and the
 * timestamps stay as strings.
 */
package com.talvano.app.network.model

data class SeriesPaymentHistoryRow(
    val id: Long = 0,
    val type: String? = null,
    val exam_series_id: Long? = null,
    val series_name: String? = null,
    val amount_paise: Int = 0,
    val currency: String? = null,
    val status: String? = null,
    val gateway: String? = null,
    val starts_at: String? = null,
    val expires_at: String? = null,
    val paid_at: String? = null,
    val payment_ref: String? = null,
)
