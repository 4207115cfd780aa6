/*
 * Only current_password may be null; password and password_confirmation must be non-null strings.
 */
package com.talvano.app.network.model

import com.google.gson.annotations.SerializedName

data class MyPasswordUpdateRequest(
    @SerializedName("current_password")
    val current_password: String? = null,
    val password: String,
    @SerializedName("password_confirmation")
    val password_confirmation: String,
)
