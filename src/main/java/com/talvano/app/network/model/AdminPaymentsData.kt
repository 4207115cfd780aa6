/*
 * Groups a payments summary with the daily and by_exam row lists and generated_at; every field may
 * be null.
 */
package com.talvano.app.network.model

data class AdminPaymentsData(
    val summary: AdminPaymentsSummary? = null,
    val daily: List<AdminPaymentDailyRow>? = null,
    val by_exam: List<AdminPaymentExamRow>? = null,
    val generated_at: String? = null
)
