/*
 * Holds a nullable list of per-student risk rows, defaulting to null.
 */
package com.talvano.app.network.model

data class AdminRiskData(
    val students: List<AdminRiskStudentRow>? = null,
)
