/*
 * A daily payment row with tx_count and the amount as both amount_paise (Long) and amount_rupees
 * (Double), each separately nullable.
 */
package com.talvano.app.network.model

data class AdminPaymentDailyRow(
    val label: String? = null,
    val date: String? = null,
    val tx_count: Int? = null,
    val amount_paise: Long? = null,
    val amount_rupees: Double? = null
)
