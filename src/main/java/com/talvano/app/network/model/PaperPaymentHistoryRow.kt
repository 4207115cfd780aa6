/*
 * Holds one paper payment row from the payment history JSON via Gson. The two SerializedName
 * annotations also read the id and name from plan-named keys.
 */
package com.talvano.app.network.model

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so an object can be built with no arguments.
 */
data class PaperPaymentHistoryRow(
    val id: Long = 0,
    val type: String? = null,
    @SerializedName(value = "subscription_paper_id", alternate = ["subscription_plan_id"])
    val subscription_paper_id: Long? = null,
    @SerializedName(value = "paper_name", alternate = ["plan_name"])
    val paper_name: String? = null,
    val amount_paise: Int = 0,
    val currency: String? = null,
    val status: String? = null,
    val gateway: String? = null,
    val starts_at: String? = null,
    val ends_at: String? = null,
    val paid_at: String? = null,
    val payment_ref: String? = null,
)
