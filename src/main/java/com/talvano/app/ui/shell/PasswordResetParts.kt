/*
 * Holds a password-reset token and an email that may be absent.
 */
package com.talvano.app.ui.shell

data class PasswordResetParts(val token: String, val email: String?)
