/*
 * Holds one promotion; every property has a default, so a missing id reads 0 and missing text
 * stays null.
 */
package com.talvano.app.network.model

data class PromotionItem(
    val id: Long = 0,
    val kind: String? = null,
    val title: String? = null,
    val summary: String? = null,
    val body: String? = null,
    val link_url: String? = null,
    val image_url: String? = null,
    val starts_at: String? = null,
    val ends_at: String? = null,
)
