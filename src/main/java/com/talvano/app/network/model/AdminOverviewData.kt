/*
 * Bundles AdminKpis, top and dropout-risk student rows, insight strings and generated_at; each
 * list may be null rather than empty.
 */
package com.talvano.app.network.model

data class AdminOverviewData(
    val kpis: AdminKpis? = null,
    val top_students: List<AdminTopStudentRow>? = null,
    val dropout_risk_students: List<AdminRiskStudentRow>? = null,
    val insights: List<String>? = null,
    val generated_at: String? = null
)
