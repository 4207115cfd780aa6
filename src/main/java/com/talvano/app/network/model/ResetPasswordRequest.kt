/*
 * Request body for a password reset, with optional otp and token fields.
 */
package com.talvano.app.network.model

data class ResetPasswordRequest(
    val email: String,
    val password: String,
    val password_confirmation: String,
    val otp: String? = null,
    val token: String? = null,
)
