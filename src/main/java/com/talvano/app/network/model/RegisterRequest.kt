/*
 * Request body for creating an account; phone and device_name may be left null.
 */
package com.talvano.app.network.model

data class RegisterRequest(
    val name: String,
    val email: String,
    val phone: String? = null,
    val password: String,
    val password_confirmation: String,
    val device_name: String? = null,
)
