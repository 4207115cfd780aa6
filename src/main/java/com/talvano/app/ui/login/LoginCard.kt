/*
 * Renders one card whose title, fields and buttons are chosen from LoginUiState's three mode
 * flags. All state lives in the view model: each field edit and button press is forwarded to it,
 * and the card only reads uiState. Login and register are derived as the modes left when neither
 * the forgot nor the reset flag is set. The forgot flag is checked before the reset flag, so it
 * takes precedence when both are set. The Google button first tells the view model a sign-in is
 * starting and then calls onGoogleSignIn. The default callback reports a failure with a null
 * cause, so a caller must supply a real launcher.
 */
package com.talvano.app.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.talvano.app.BuildConfig
import com.talvano.app.R

/**
 * The one card for login, registration, forgot password and reset password; [LoginUiState]'s mode
 * flags pick the form and [LoginViewModel] does the work. Google sign-in shows only when
 * BuildConfig.GOOGLE_LOGIN_ENABLED; [onGoogleSignIn] starts the provider's flow, whose ID token goes
 * to [LoginViewModel.submitGoogleIdToken].
 */
@Composable
fun LoginCard(
    viewModel: LoginViewModel,
    onOpenPrivacy: () -> Unit,
    onOpenTerms: () -> Unit,
    modifier: Modifier = Modifier,
    onGoogleSignIn: () -> Unit = { viewModel.onGoogleSignInFailed(null) },
) {
    // The state is read once here, and every branch below works from this single value.
    val s = viewModel.uiState
    val icons = LoginCardLambdas
    // Example: isRegisterMode true with isForgotPasswordMode true gives register false and login
    // false, so the forgot form shows instead.
    val register = s.isRegisterMode && !s.isForgotPasswordMode && !s.isResetPasswordMode
    val login = !s.isRegisterMode && !s.isForgotPasswordMode && !s.isResetPasswordMode
    Card(modifier = modifier.fillMaxWidth()) {
        Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(
                when {
                    // Forgot is tested before reset, so the title reads "Forgot password" if both
                    // flags are set.
                    s.isForgotPasswordMode -> "Forgot password"
                    s.isResetPasswordMode -> "Reset password"
                    register -> "Create account"
                    else -> "Sign in"
                },
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
            )
            if (register) {
                LoginField(s.fullName, viewModel::onFullNameChanged, "Full name", icons.personIcon)
            }
            // Email is the only field shown in every mode.
            LoginField(s.email, viewModel::onEmailChanged, "Email", icons.emailIcon, KeyboardType.Email)
            if (register) {
                LoginField(s.phone, viewModel::onPhoneChanged, "Mobile number", icons.phoneIcon, KeyboardType.Phone)
            }
            if (s.isResetPasswordMode) {
                // The reset code field appears only in reset mode and uses a numeric keyboard.
                LoginField(s.resetToken, viewModel::onResetTokenChanged, "6-digit code", icons.resetTokenIcon, KeyboardType.Number)
            }
            // The password field is hidden only in forgot mode. In reset mode it is labelled as
            // the new password.
            if (!s.isForgotPasswordMode) {
                PasswordField(
                    s.password, viewModel::onPasswordChanged,
                    if (s.isResetPasswordMode) "New password" else "Password",
                    icons.passwordIcon, s.passwordVisible, viewModel::onPasswordVisibilityToggled,
                )
            }
            // A confirmation field appears for register and reset. It has its own visibility flag,
            // independent of the first password field.
            if (register || s.isResetPasswordMode) {
                PasswordField(
                    s.confirmPassword, viewModel::onConfirmPasswordChanged, "Confirm password",
                    icons.confirmPasswordIcon, s.confirmPasswordVisible, viewModel::onConfirmPasswordVisibilityToggled,
                )
            }
            // Remember me and the forgot-password link appear only on the plain login form.
            if (login) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = s.rememberMe, onCheckedChange = viewModel::onRememberMeChanged)
                    Text("Remember me", Modifier.weight(1f))
                    TextButton(onClick = viewModel::openForgotPasswordMode) { Text("Forgot password?") }
                }
            }
            // Acceptance is held in the view model, but the two policy links call the caller's
            // callbacks rather than the view model.
            if (register) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(
                        checked = s.registrationTermsAccepted,
                        onCheckedChange = viewModel::onRegistrationTermsAcceptedChanged,
                    )
                    Column {
                        Text("I accept the privacy policy and terms.", style = MaterialTheme.typography.bodySmall)
                        Row {
                            TextButton(onClick = onOpenPrivacy) { Text("Privacy policy") }
                            TextButton(onClick = onOpenTerms) { Text("Terms") }
                        }
                    }
                }
            }
            // The error and success messages are independent, so both show if both are set.
            s.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            s.successMessage?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
            // Only canSubmit enables the button, and the same submitPrimaryAction serves every
            // mode.
            Button(
                onClick = viewModel::submitPrimaryAction,
                enabled = s.canSubmit,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // While loading, a spinner replaces the label. The button's enabled state still
                // depends only on canSubmit.
                if (s.isLoading) {
                    CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                } else {
                    Text(
                        when {
                            s.isForgotPasswordMode -> "Send reset code"
                            s.isResetPasswordMode -> "Update password"
                            register -> "Register"
                            else -> "Login"
                        }
                    )
                }
            }
            // The Google button needs both the plain login form and the build flag.
            if (login && BuildConfig.GOOGLE_LOGIN_ENABLED) {
                // The button is disabled while loading, so a second press cannot start another
                // sign-in during a request.
                OutlinedButton(
                    onClick = {
                        viewModel.beginGoogleSignIn()
                        onGoogleSignIn()
                    },
                    enabled = !s.isLoading,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // Color.Unspecified keeps the drawable's own colours instead of tinting it
                    // with the button's content colour.
                    Icon(painterResource(R.drawable.ic_google_g), contentDescription = null, Modifier.size(18.dp), tint = Color.Unspecified)
                    Text("Continue with Google", Modifier.padding(start = 8.dp))
                }
            }
            when {
                login -> TextButton(onClick = { viewModel.setRegisterMode(true) }) { Text("Create an account") }
                s.isForgotPasswordMode -> Row {
                    TextButton(onClick = viewModel::openResetPasswordMode) { Text("I have a code") }
                    TextButton(onClick = viewModel::openLoginMode) { Text("Back to login") }
                }
                else -> TextButton(onClick = viewModel::openLoginMode) { Text("Back to login") }
            }
        }
    }
}

/**
 * A single-line field whose keyboard type defaults to plain text. The caller passes the icon and
 * the change handler.
 */
@Composable
private fun LoginField(
    value: String,
    onChange: (String) -> Unit,
    label: String,
    icon: @Composable () -> Unit,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        leadingIcon = icon,
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        modifier = Modifier.fillMaxWidth(),
    )
}

/**
 * A single-line password field whose masking follows the visible flag held by the caller. The
 * trailing button only reports a toggle and does not change the flag itself.
 */
@Composable
private fun PasswordField(
    value: String,
    onChange: (String) -> Unit,
    label: String,
    icon: @Composable () -> Unit,
    visible: Boolean,
    onToggleVisible: () -> Unit,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        leadingIcon = icon,
        trailingIcon = {
            IconButton(onClick = onToggleVisible) {
                // The icon shows the action a press takes: VisibilityOff while the text is shown.
                // The description embeds the label, for example "Show Confirm password".
                Icon(
                    if (visible) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                    contentDescription = if (visible) "Hide $label" else "Show $label",
                )
            }
        },
        visualTransformation = if (visible) VisualTransformation.None else PasswordVisualTransformation(),
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        modifier = Modifier.fillMaxWidth(),
    )
}
