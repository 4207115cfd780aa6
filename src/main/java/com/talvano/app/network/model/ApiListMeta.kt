/*
 * List metadata; the JSON key dummy_purchase_enabled fills a nullable flag that defaults to null.
 */
package com.talvano.app.network.model

import com.google.gson.annotations.SerializedName

data class ApiListMeta(
    @SerializedName("dummy_purchase_enabled")
    val dummyPurchaseEnabled: Boolean? = null
)
