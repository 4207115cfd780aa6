/*
 * Google sign-in request carrying an ID token and an optional device name.
 */
package com.talvano.app.network.model

data class GoogleLoginRequest(val id_token: String, val device_name: String? = null)
