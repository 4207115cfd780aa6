/*
 * Profile update data where name and email are required and the rest default empty.
 */
package com.talvano.app.network.model

data class StudentProfileUpdateRequest(
    val name: String,
    val email: String,
    val mobile_number: String = "",
    val date_of_birth: String = "",
    val address: String = ""
)
