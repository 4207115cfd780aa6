/*
 * Password reset request for an email; channel defaults to "otp" when not given.
 */
package com.talvano.app.network.model

data class ForgotPasswordRequest(val email: String, val channel: String = "otp")
