/*
 * Holds the state and actions of one authentication screen that switches between sign-in,
 * registration, forgot-password and reset-password forms. All changes go through uiState, an
 * immutable LoginUiState that is copied on each update and exposed as Compose state with a private
 * setter, so the UI only reads it and reports input through the change handlers. The
 * mode-switching methods set the mode flags together, and submitPrimaryAction reads them to pick a
 * submit routine. Each submit routine checks input locally and returns early with an errorMessage,
 * then launches a coroutine that sets isLoading, awaits a Result from AuthGateway and folds
 * success or failure back into the state.
 */
package com.talvano.app.ui.login

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talvano.app.data.AuthGateway
import com.talvano.app.data.UserRoles
import com.talvano.app.ui.shell.AuthDeepLink
import kotlinx.coroutines.launch

class LoginViewModel(
    private val authRepository: AuthGateway
) : ViewModel() {

    private val emailRegex = Regex("^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+$")

    /**
     * Each update replaces the whole object via copy. The coroutines copy the current value after
     * their suspending call returns, so edits made while a request is loading are kept.
     */
    var uiState by mutableStateOf(LoginUiState())
        private set

    /**
     * Restores an existing session when the ViewModel is created. A blank or missing stored name
     * falls back to "Admin" or "Student", depending on whether UserRoles.isAdmin accepts the
     * stored role.
     */
    init {
        if (authRepository.isLoggedIn()) {
            val role = authRepository.currentUserRole()
            val defaultName = if (UserRoles.isAdmin(role)) "Admin" else "Student"
            uiState = uiState.copy(
                isLoggedIn = true,
                loggedInUserName = authRepository.currentUserName().orEmpty().ifBlank { defaultName },
                loggedInUserRole = role.orEmpty(),
                successMessage = "Session restored."
            )
        }
    }

    /**
     * Returns the first rule broken, or null when the password passes. Length is checked first, so
     * "Ab1" reports length rather than case. "abcdefgh" fails the case rule, and "Abcdefgh" passes
     * because no digit or symbol is required.
     */
    private fun passwordPolicyError(password: String): String? {
        if (password.length < 8) {
            return "Password must be at least 8 characters."
        }
        val noUpper = password.none { it.isUpperCase() }
        val noLower = password.none { it.isLowerCase() }
        if (noUpper || noLower) {
            return "Password must include uppercase and lowercase letters."
        }
        return null
    }

    /**
     * The text-field handlers clear both messages, so a stale error disappears as soon as the user
     * edits any field.
     */
    fun onEmailChanged(value: String) {
        uiState = uiState.copy(email = value, errorMessage = null, successMessage = null)
    }

    fun onPasswordChanged(value: String) {
        uiState = uiState.copy(password = value, errorMessage = null, successMessage = null)
    }

    fun onResetTokenChanged(value: String) {
        uiState = uiState.copy(resetToken = value, errorMessage = null, successMessage = null)
    }

    fun onFullNameChanged(value: String) {
        uiState = uiState.copy(fullName = value, errorMessage = null, successMessage = null)
    }

    fun onPhoneChanged(value: String) {
        uiState = uiState.copy(phone = value, errorMessage = null, successMessage = null)
    }

    fun onConfirmPasswordChanged(value: String) {
        uiState = uiState.copy(confirmPassword = value, errorMessage = null, successMessage = null)
    }

    /**
     * Unlike the text handlers, this and the visibility toggles leave errorMessage and
     * successMessage untouched.
     */
    fun onRememberMeChanged(value: Boolean) {
        uiState = uiState.copy(rememberMe = value)
    }

    fun onRegistrationTermsAcceptedChanged(value: Boolean) {
        uiState = uiState.copy(registrationTermsAccepted = value, errorMessage = null, successMessage = null)
    }

    fun onPasswordVisibilityToggled() {
        uiState = uiState.copy(passwordVisible = !uiState.passwordVisible)
    }

    fun onConfirmPasswordVisibilityToggled() {
        uiState = uiState.copy(confirmPasswordVisible = !uiState.confirmPasswordVisible)
    }

    /**
     * A confirmation already typed is kept when entering register mode and cleared when leaving
     * it. Terms acceptance is always reset, so it must be ticked again on each entry.
     */
    fun setRegisterMode(register: Boolean) {
        uiState = uiState.copy(
            isRegisterMode = register,
            isForgotPasswordMode = false,
            isResetPasswordMode = false,
            errorMessage = null,
            successMessage = null,
            confirmPassword = if (register) uiState.confirmPassword else "",
            registrationTermsAccepted = false
        )
    }

    /**
     * Clears the password fields and any reset code but keeps email, so the address typed on the
     * login form carries over to the reset request.
     */
    fun openForgotPasswordMode() {
        uiState = uiState.copy(
            isRegisterMode = false,
            isForgotPasswordMode = true,
            isResetPasswordMode = false,
            password = "",
            resetToken = "",
            confirmPassword = "",
            errorMessage = null,
            successMessage = null,
            registrationTermsAccepted = false
        )
    }

    /**
     * Unlike the forgot-password and login modes, this keeps resetToken, so a code already entered
     * or filled from a deep link survives the switch.
     */
    fun openResetPasswordMode() {
        uiState = uiState.copy(
            isRegisterMode = false,
            isForgotPasswordMode = false,
            isResetPasswordMode = true,
            password = "",
            confirmPassword = "",
            errorMessage = null,
            successMessage = null,
            registrationTermsAccepted = false
        )
    }

    fun openLoginMode() {
        uiState = uiState.copy(
            isRegisterMode = false,
            isForgotPasswordMode = false,
            isResetPasswordMode = false,
            resetToken = "",
            password = "",
            confirmPassword = "",
            errorMessage = null,
            successMessage = null,
            registrationTermsAccepted = false
        )
    }

    /**
     * A PasswordReset link fills the code and, when present, the email. Otherwise it keeps the
     * email already typed, and the success message tells the user which fields remain to fill.
     */
    fun applyAuthDeepLink(link: AuthDeepLink) {
        when (link) {
            AuthDeepLink.ForgotPassword -> {
                openForgotPasswordMode()
            }
            is AuthDeepLink.PasswordReset -> {
                uiState = uiState.copy(
                    isRegisterMode = false,
                    isForgotPasswordMode = false,
                    isResetPasswordMode = true,
                    email = link.email ?: uiState.email,
                    resetToken = link.token,
                    password = "",
                    confirmPassword = "",
                    errorMessage = null,
                    successMessage = if (link.email != null) {
                        "Email filled. Enter the 6-digit code from your email and a new password."
                    } else {
                        "Enter the email for this account and your new password below."
                    }
                )
            }
        }
    }

    /**
     * The order of checks sets precedence if more than one mode flag were true: forgot beats
     * reset, and reset beats register. Sign-in runs only when no mode flag is set.
     */
    fun submitPrimaryAction() {
        when {
            uiState.isForgotPasswordMode -> submitForgotPassword()
            uiState.isResetPasswordMode -> submitResetPassword()
            uiState.isRegisterMode -> submitRegister()
            else -> submitLogin()
        }
    }

    /**
     * A blank token is rejected without launching a request or touching isLoading.
     */
    fun submitGoogleIdToken(idToken: String) {
        if (idToken.isBlank()) {
            uiState = uiState.copy(errorMessage = "Google sign-in did not return a token.")
            return
        }
        viewModelScope.launch {
            uiState = uiState.copy(isLoading = true, errorMessage = null, successMessage = null)
            var result = authRepository.loginWithGoogle(idToken)
            // Fall back to Firebase sign-in; keep the first error if that fails too.
            if (result.isFailure) {
                // A failed Result always carries an exception, so backendError is the gateway's
                // first error. The fallback's own error is dropped when both attempts fail.
                val backendError = result.exceptionOrNull()
                val firebaseResult = authRepository.loginWithFirebaseGoogle(idToken)
                if (firebaseResult.isSuccess) {
                    result = firebaseResult
                } else if (backendError != null) {
                    result = Result.failure(backendError)
                }
            }
            result
                .onSuccess { name ->
                    val role = authRepository.currentUserRole()
                    uiState = uiState.copy(
                        isLoading = false,
                        isLoggedIn = true,
                        loggedInUserName = name,
                        loggedInUserRole = role.orEmpty(),
                        successMessage = "Signed in with Google.",
                        isRegisterMode = false,
                        isForgotPasswordMode = false,
                        isResetPasswordMode = false
                    )
                }
                .onFailure { error ->
                    uiState = uiState.copy(
                        isLoading = false,
                        errorMessage = error.message ?: "Google sign-in failed."
                    )
                }
        }
    }

    /**
     * A blank message is treated like null and replaced with the generic text. This also ends the
     * loading state that beginGoogleSignIn started.
     */
    fun onGoogleSignInFailed(message: String?) {
        uiState = uiState.copy(
            isLoading = false,
            errorMessage = message?.takeIf { it.isNotBlank() } ?: "Google sign-in failed."
        )
    }

    /**
     * Sets isLoading before the external sign-in flow starts. Either submitGoogleIdToken or
     * onGoogleSignInFailed is expected to clear it afterwards.
     */
    fun beginGoogleSignIn() {
        uiState = uiState.copy(
            isLoading = true,
            errorMessage = null,
            successMessage = null
        )
    }

    /**
     * The email is trimmed before validation, and the trimmed value is what gets sent. On success
     * the screen moves straight to reset mode, using the gateway's message or a default if that
     * message is blank.
     */
    fun submitForgotPassword() {
        val email = uiState.email.trim()
        if (!emailRegex.matches(email)) {
            uiState = uiState.copy(errorMessage = "Please enter a valid email address.")
            return
        }
        viewModelScope.launch {
            uiState = uiState.copy(isLoading = true, errorMessage = null, successMessage = null)
            authRepository.requestPasswordResetLink(email)
                .onSuccess { message ->
                    uiState = uiState.copy(
                        isLoading = false,
                        successMessage = message.ifBlank {
                            "Reset code sent to your email from noreply@mailer.example. Enter the 6-digit code and a new password."
                        },
                        isForgotPasswordMode = false,
                        isResetPasswordMode = true
                    )
                }
                .onFailure { error ->
                    uiState = uiState.copy(
                        isLoading = false,
                        errorMessage = error.message ?: "Could not send reset code."
                    )
                }
        }
    }

    /**
     * Checks run in a fixed order (email, code, password policy, match) and only the first failure
     * is shown. These early returns set errorMessage without clearing any earlier successMessage.
     */
    fun submitResetPassword() {
        val email = uiState.email.trim()
        val token = uiState.resetToken.trim()
        val password = uiState.password
        val confirmPassword = uiState.confirmPassword

        if (!emailRegex.matches(email)) {
            uiState = uiState.copy(errorMessage = "Please enter a valid email address.")
            return
        }
        // In Java regex, \d matches only ASCII 0-9, so "123456" passes. "12345" fails, and so does
        // "123 456", since trim removes only outer spaces.
        if (!token.matches(Regex("^\\d{6}$"))) {
            uiState = uiState.copy(errorMessage = "Enter the 6-digit code from your email.")
            return
        }
        passwordPolicyError(password)?.let { policyError ->
            uiState = uiState.copy(errorMessage = policyError)
            return
        }
        if (password != confirmPassword) {
            uiState = uiState.copy(errorMessage = "Passwords do not match.")
            return
        }

        viewModelScope.launch {
            uiState = uiState.copy(isLoading = true, errorMessage = null, successMessage = null)
            // Both passwords are sent even though they were just found equal. On success every
            // secret field is cleared and both modes are turned off, leaving the login form with
            // the email still filled.
            authRepository.resetPassword(email, token, password, confirmPassword)
                .onSuccess { message ->
                    uiState = uiState.copy(
                        isLoading = false,
                        successMessage = message.ifBlank { "Password reset successful. Please sign in." },
                        isForgotPasswordMode = false,
                        isResetPasswordMode = false,
                        password = "",
                        confirmPassword = "",
                        resetToken = ""
                    )
                }
                .onFailure { error ->
                    uiState = uiState.copy(
                        isLoading = false,
                        errorMessage = error.message ?: "Could not reset password."
                    )
                }
        }
    }

    /**
     * Only the email format is checked locally. The password is sent as typed, even if empty, and
     * rejection is left to the gateway.
     */
    fun submitLogin() {
        val email = uiState.email.trim()
        val password = uiState.password

        if (!emailRegex.matches(email)) {
            uiState = uiState.copy(errorMessage = "Please enter a valid email address.")
            return
        }
        viewModelScope.launch {
            uiState = uiState.copy(isLoading = true, errorMessage = null, successMessage = null)
            authRepository.login(email, password)
                .onSuccess { name ->
                    val role = authRepository.currentUserRole()
                    // For an admin role with a blank name, displayName becomes "Admin" and the
                    // message reads "Welcome Admin (admin).".
                    val fallbackDisplay = if (UserRoles.isAdmin(role)) "Admin" else "Student"
                    val displayName = name.ifBlank { fallbackDisplay }
                    val successMessage = if (UserRoles.isAdmin(role)) {
                        "Login successful. Welcome $displayName (admin)."
                    } else {
                        "Login successful. Welcome $displayName."
                    }
                    uiState = uiState.copy(
                        isLoading = false,
                        isLoggedIn = true,
                        loggedInUserName = displayName,
                        loggedInUserRole = role.orEmpty(),
                        successMessage = successMessage
                    )
                }
                .onFailure { error ->
                    uiState = uiState.copy(
                        isLoading = false,
                        errorMessage = error.message ?: "Login failed. Please try again."
                    )
                }
        }
    }

    /**
     * Validation runs in field order and stops at the first problem. The terms check comes last,
     * so input errors are reported before a missing acceptance.
     */
    fun submitRegister() {
        val fullName = uiState.fullName.trim()
        val email = uiState.email.trim()
        val phoneRaw = uiState.phone.trim()
        val password = uiState.password
        val confirmPassword = uiState.confirmPassword

        if (fullName.isBlank()) {
            uiState = uiState.copy(errorMessage = "Please enter your full name.")
            return
        }
        if (!emailRegex.matches(email)) {
            uiState = uiState.copy(errorMessage = "Please enter a valid email address.")
            return
        }
        if (phoneRaw.isBlank()) {
            uiState = uiState.copy(errorMessage = "Please enter your mobile number.")
            return
        }
        // The normalized form, not the raw input, is what gets sent to register. For example, "+91
        // 98765-43210" is sent as "9876543210".
        val phone = normalizeRegistrationPhone(phoneRaw)
        if (phone == null) {
            uiState = uiState.copy(
                errorMessage = "Enter a valid mobile number (10 digits for India, or include country code)."
            )
            return
        }
        passwordPolicyError(password)?.let { policyError ->
            uiState = uiState.copy(errorMessage = policyError)
            return
        }
        if (password != confirmPassword) {
            uiState = uiState.copy(errorMessage = "Passwords do not match.")
            return
        }
        if (!uiState.registrationTermsAccepted) {
            uiState = uiState.copy(errorMessage = "Please accept the Terms and conditions to continue.")
            return
        }

        viewModelScope.launch {
            uiState = uiState.copy(isLoading = true, errorMessage = null, successMessage = null)
            authRepository.register(fullName, email, phone, password, confirmPassword)
                .onSuccess { name ->
                    val role = authRepository.currentUserRole().orEmpty().ifBlank { UserRoles.STUDENT }
                    uiState = uiState.copy(
                        isLoading = false,
                        isRegisterMode = false,
                        isLoggedIn = true,
                        loggedInUserName = name.ifBlank { "Student" },
                        loggedInUserRole = role,
                        successMessage = "Account created. Welcome ${name.ifBlank { "Student" }}. " +
                            "A welcome email may also arrive from noreply@mailer.example — check Spam if needed.",
                        confirmPassword = "",
                        registrationTermsAccepted = false
                    )
                }
                .onFailure { error ->
                    uiState = uiState.copy(
                        isLoading = false,
                        errorMessage = error.message ?: "Registration failed. Please try again."
                    )
                }
        }
    }

    /**
     * The gateway session is cleared before the UI state. Email and rememberMe are left as they
     * were, while the name, phone, passwords and the stored user details are wiped.
     */
    fun logout() {
        authRepository.logout()
        uiState = uiState.copy(
            isLoggedIn = false,
            isRegisterMode = false,
            password = "",
            fullName = "",
            phone = "",
            loggedInUserName = "",
            loggedInUserRole = "",
            successMessage = "Logged out successfully.",
            errorMessage = null,
            confirmPassword = "",
            registrationTermsAccepted = false
        )
    }

    /**
     * Returns an empty string rather than null when the gateway holds no token.
     */
    fun authToken(): String = authRepository.authToken().orEmpty()

    /** Returns a 10-digit national mobile number, or the full digits if 10–15 long, else null. */
    private fun normalizeRegistrationPhone(raw: String): String? {
        // Formatting characters are dropped first. "+91 98765 43210" gives 919876543210 (12
        // digits), which starts with 91 and is cut to its last ten. "(415) 555-0100" gives
        // 4155550100, which is already ten. "1 415 555 0100" gives eleven digits not starting with
        // 91, so all eleven are returned.
        val digits = raw.filter { it.isDigit() }
        if (digits.isEmpty()) return null
        var national = digits
        // The length of at least 11 keeps a plain ten-digit number that happens to start with 91
        // unchanged. Any longer run starting with 91 is cut to ten before the range check on the
        // next lines.
        if (national.length >= 11 && national.startsWith("91")) {
            national = national.takeLast(10)
        }
        if (national.length == 10) return national
        // The range is checked on the unstripped digits. A six-digit input returns null, and so
        // does a sixteen-digit one that does not start with 91.
        if (digits.length in 10..15) return digits
        return null
    }
}
