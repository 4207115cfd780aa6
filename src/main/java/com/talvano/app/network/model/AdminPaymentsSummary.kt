/*
 * Groups payment count and amount in paise and rupees; every field is nullable and defaults to
 * null.
 */
package com.talvano.app.network.model

data class AdminPaymentsSummary(
    val count: AdminMetricValue? = null,
    val amount_paise: AdminMetricValue? = null,
    val amount_rupees: AdminMetricValue? = null,
)
