/*
 * One ranked student entry with accuracy, readiness score and tests attempted, each possibly null.
 */
package com.talvano.app.network.model

data class AdminTopStudentRow(
    val student_id: Long? = null,
    val name: String? = null,
    val rank: Int? = null,
    val accuracy_pct: Double? = null,
    val readiness_score: Double? = null,
    val tests_attempted: Int? = null
)
