/*
 * Request body carrying a push messaging token and an optional device name.
 */
package com.talvano.app.network.model

data class FcmTokenRequest(val token: String, val device_name: String? = null)
