/*
 * Login credentials, where device_name defaults to "android" when the caller omits it.
 */
package com.talvano.app.network.model

data class LoginRequest(
    val email: String,
    val password: String,
    val device_name: String = "android",
)
