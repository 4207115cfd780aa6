/*
 * Account-deletion request body; confirm is required, and password is optional and null by
 * default.
 */
package com.talvano.app.network.model

data class DeleteAccountRequest(
    val password: String? = null,
    val confirm: String
)
