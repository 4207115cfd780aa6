/*
 * Defines the authentication contract. It has suspend calls for password sign-in, two Google
 * sign-in paths, registration and password reset, each returning a Result<String>, plus
 * synchronous accessors for the current session and logout.
 */
package com.talvano.app.data

interface AuthGateway {
    suspend fun login(email: String, password: String): Result<String>
    suspend fun loginWithGoogle(idToken: String): Result<String>
    suspend fun loginWithFirebaseGoogle(googleIdToken: String): Result<String>
    suspend fun register(name: String, email: String, phone: String?, password: String, passwordConfirmation: String): Result<String>
    suspend fun requestPasswordResetLink(email: String): Result<String>
    suspend fun resetPassword(email: String, token: String, password: String, passwordConfirmation: String): Result<String>
    fun isLoggedIn(): Boolean
    fun authToken(): String?
    fun currentUserName(): String?
    fun currentUserRole(): String?
    fun logout()
}
