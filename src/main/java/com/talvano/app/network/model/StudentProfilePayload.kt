/*
 * Student profile data with five string fields, each defaulting to empty.
 */
package com.talvano.app.network.model

data class StudentProfilePayload(
    val name: String = "",
    val email: String = "",
    val mobile_number: String = "",
    val date_of_birth: String = "",
    val address: String = ""
)
