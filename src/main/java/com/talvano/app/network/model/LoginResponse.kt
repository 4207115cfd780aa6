/*
 * Login reply in which every field is nullable, and errors maps each key to a list of strings.
 */
package com.talvano.app.network.model

data class LoginResponse(
    val message: String? = null,
    val token: String? = null,
    val access_token: String? = null,
    val user: LoginUser? = null,
    val errors: Map<String, List<String>>? = null,
)
