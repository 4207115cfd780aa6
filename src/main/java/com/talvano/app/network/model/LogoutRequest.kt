/*
 * Wraps one nullable fcm_token string, which is null when not supplied.
 */
package com.talvano.app.network.model

data class LogoutRequest(
    val fcm_token: String? = null,
)
