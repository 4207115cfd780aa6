/*
 * Groups the exam, paper and series payment history lists. The paper list also reads a
 * plan_payments key, and each list defaults to empty.
 */
package com.talvano.app.network.model

import com.google.gson.annotations.SerializedName

data class PaymentHistoryPayload(
    val exam_payments: List<ExamPaymentHistoryRow> = emptyList(),
    @SerializedName(value = "paper_payments", alternate = ["plan_payments"])
    val paper_payments: List<PaperPaymentHistoryRow> = emptyList(),
    val series_payments: List<SeriesPaymentHistoryRow> = emptyList(),
)
