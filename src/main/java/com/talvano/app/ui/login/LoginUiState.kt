package com.talvano.app.ui.login

/**
 * Immutable UI state for the login screen, updated via copy().
 */
data class LoginUiState(
    val email: String = "",
    val password: String = "",
    val rememberMe: Boolean = true,
    val passwordVisible: Boolean = false,
    val isLoading: Boolean = false,
    val isLoggedIn: Boolean = false,
    val loggedInUserName: String = "",
    val loggedInUserRole: String = "",
    val errorMessage: String? = null,
    val successMessage: String? = null,
    /** When true the card renders in "Create Account" mode. */
    val isRegisterMode: Boolean = false,
    /** When true the card renders the "Forgot Password" email form. */
    val isForgotPasswordMode: Boolean = false,
    /** When true the card renders the "Reset Password" form (token + new pw). */
    val isResetPasswordMode: Boolean = false,
    /** New-user-only fields (registration). */
    val fullName: String = "",
    val phone: String = "",
    /** Reset-password form only. */
    val resetToken: String = "",
    val confirmPassword: String = "",
    val confirmPasswordVisible: Boolean = false,
    /** Privacy / Terms acceptance gate for registration. */
    val registrationTermsAccepted: Boolean = false,
) {
    /** Whether the primary CTA in the current mode is enabled. */
    val canSubmit: Boolean
        get() = !isLoading && when {
            // Modes are checked in this order: forgot-password wins over reset, and reset wins
            // over register. With no mode flag set, the plain login rule applies.
            isForgotPasswordMode ->
                email.isNotBlank()
            // A matching pair of 7-character passwords still blocks submit; only 8 or more passes.
            isResetPasswordMode ->
                email.isNotBlank() &&
                resetToken.isNotBlank() &&
                password.isNotBlank() &&
                confirmPassword.isNotBlank() &&
                password == confirmPassword &&
                password.length >= 8
            // Registration also needs the terms accepted. The isLoading guard above disables
            // submit in every mode while a request runs.
            isRegisterMode ->
                fullName.isNotBlank() &&
                email.isNotBlank() &&
                phone.isNotBlank() &&
                password.isNotBlank() &&
                confirmPassword.isNotBlank() &&
                password == confirmPassword &&
                password.length >= 8 &&
                registrationTermsAccepted
            else ->
                email.isNotBlank() && password.isNotBlank()
        }
}
