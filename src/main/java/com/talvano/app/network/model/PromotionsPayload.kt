/*
 * Wraps the promotions list, empty by default, and an optional popup read from the JSON key
 * in_app_popup.
 */
package com.talvano.app.network.model

import com.google.gson.annotations.SerializedName

data class PromotionsPayload(
    val promotions: List<PromotionItem> = emptyList(),
    @SerializedName("in_app_popup") val inAppPopup: InAppPopupPayload? = null
)
