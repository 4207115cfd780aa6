/*
 * Carries a user's id, name, email and role; each may be null.
 */
package com.talvano.app.network.model

data class LoginUser(
    val id: Long? = null,
    val name: String? = null,
    val email: String? = null,
    val role: String? = null,
)
