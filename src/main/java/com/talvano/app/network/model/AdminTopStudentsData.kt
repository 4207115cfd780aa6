/*
 * Wraps a nullable list of top-student rows.
 */
package com.talvano.app.network.model

data class AdminTopStudentsData(
    val students: List<AdminTopStudentRow>? = null
)
