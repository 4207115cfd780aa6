/*
 * Holds one popup's content as an id plus optional text, offer, promo code, link and image fields.
 */
package com.talvano.app.network.model

/**
 * Every property has a default, so any value left unset reads as 0 or null.
 */
data class InAppPopupPayload(
	val id: Long = 0,
	val title: String? = null,
	val subtitle: String? = null,
	val offer_badge: String? = null,
	val offer_primary: String? = null,
	val offer_secondary: String? = null,
	val promo_code: String? = null,
	val cta_button_text: String? = null,
	val cta_url: String? = null,
	val footnote: String? = null,
	val body: String? = null,
	val banner_image_url: String? = null,
	val hero_image_url: String? = null,
)
