/*
 * Describes one subscribable paper: only id and name are required, and every other field has a
 * default.
 */
package com.talvano.app.network.model

data class SubscriptionPaperItem(
    val id: Long,
    val name: String,
    val description: String = "",
    val duration_days: Int = 0,
    val trial_duration_days: Int = 0,
    val price_paise: Int = 0,
    val actual_price_paise: Int = 0,
    val currency: String = "INR",
    val exam_count: Int = 0,
    val is_subscribed: Boolean = false,
    val subscribed_until: String? = null,
    val trial_available: Boolean = false
)
