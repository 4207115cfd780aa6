package com.talvano.app.ui.shell

/**
 * An in-app auth deep link.
 */
sealed class AuthDeepLink {
    /** A password-reset link carrying its `token` and an optional `email`. */
    data class PasswordReset(val token: String, val email: String?) : AuthDeepLink()

    /** A forgot-password link (no token). */
    data object ForgotPassword : AuthDeepLink()
}
