/*
 * Describes a Razorpay order for checkout: the key, order id, amount and currency, plus exam,
 * paper, series, student and duration details.
 */
package com.talvano.app.network.model

import com.google.gson.annotations.SerializedName

/**
 * paper_name is filled from the JSON key paper_name or plan_name; every field is nullable, so
 * absent keys stay null.
 */
data class RazorpayOrderResponse(
    val key: String? = null,
    val order_id: String? = null,
    val amount: Int? = null,
    val currency: String? = null,
    val exam_name: String? = null,
    @SerializedName(value = "paper_name", alternate = ["plan_name"])
    val paper_name: String? = null,
    val series_name: String? = null,
    val student_name: String? = null,
    val student_email: String? = null,
    val student_contact: String? = null,
    val duration_days: Int? = null,
    val message: String? = null,
)
