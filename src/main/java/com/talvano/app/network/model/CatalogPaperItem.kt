/*
 * Catalog paper offer: prices are integer paise, with price and actual price kept apart, currency
 * defaulting to INR, and durations in days.
 */
package com.talvano.app.network.model

data class CatalogPaperItem(
    val id: Long = 0,
    val name: String = "",
    val description: String = "",
    val duration_days: Int = 0,
    val trial_duration_days: Int = 0,
    val price_paise: Int = 0,
    val actual_price_paise: Int = 0,
    val currency: String = "INR",
    val exam_count: Int = 0
)
