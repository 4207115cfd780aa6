/*
 * Defines storage for the auth session and profile fields. token() is nullable, while the other
 * getters return non-null Strings, and clearSession() removes stored values.
 */
package com.talvano.app.data

interface SecureSessionStore {
    fun saveSession(token: String, userName: String, userEmail: String?, userRole: String? = null)
    fun token(): String?
    fun userName(): String
    fun userEmail(): String
    fun userRole(): String
    /** Persists profile attributes. */
    fun saveProfile(
        name: String,
        dateOfBirth: String,
        address: String,
        mobileNumber: String,
        email: String
    )

    fun profileDateOfBirth(): String
    fun profileAddress(): String
    fun profileMobileNumber(): String
    fun clearSession()
}
