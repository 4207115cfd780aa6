/*
 * One student's risk entry: id, name, level, a numeric score, a reason and recommendation strings;
 * every field may be null.
 */
package com.talvano.app.network.model

data class AdminRiskStudentRow(
    val student_id: Long? = null,
    val name: String? = null,
    val risk_level: String? = null,
    val risk_score: Double? = null,
    val reason: String? = null,
    val recommendations: List<String>? = null,
)
