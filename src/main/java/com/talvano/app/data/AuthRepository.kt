/*
 * Signs users in, registers them and resets passwords through the auth API, and keeps the
 * resulting session in SecureSessionStore. Each login-type call checks the response for both a
 * user name and a token, saves them, and returns the name. Each network call runs in runCatching
 * and then recoverCatching, so any failure becomes a failed Result with a readable message from
 * userFacingAuthError. The Firebase Google path signs into FirebaseBackend first and sends a fresh
 * Firebase ID token to the server. It signs out of Firebase again if any step fails. Logout clears
 * local state at once and tells the server in the background.
 */
package com.talvano.app.data

import android.os.Build
import com.talvano.app.firebase.FirebaseBackend
import com.talvano.app.network.AuthApiService
import com.talvano.app.network.NetworkModule
import com.talvano.app.network.model.ForgotPasswordRequest
import com.talvano.app.network.model.GoogleLoginRequest
import com.talvano.app.network.model.LoginRequest
import com.talvano.app.network.model.LoginResponse
import com.talvano.app.network.model.LogoutRequest
import com.talvano.app.network.model.RegisterRequest
import com.talvano.app.network.model.ResetPasswordRequest
import java.io.IOException
import java.net.UnknownHostException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Only sessionStore is required; the API service comes from NetworkModule by default, and the
 * logout callback and FCM token supplier default to no-ops.
 */
class AuthRepository(
    private val sessionStore: SecureSessionStore,
    private val authApiService: AuthApiService = NetworkModule.authApiService,
    injectedFirebase: FirebaseBackend? = null,
    private val onLoggedOut: () -> Unit = {},
    /** Supplies the device FCM token sent to the server on [logout]. */
    private val deviceFcmToken: () -> String? = { null }
) : AuthGateway {

    // Lazy, so a FirebaseBackend is built only when a Firebase path or logout first touches it; an
    // injected instance always wins.
    private val firebaseBackend: FirebaseBackend by lazy { injectedFirebase ?: FirebaseBackend() }

    override suspend fun login(email: String, password: String): Result<String> {
        return runCatching {
            val response = authApiService.login(LoginRequest(email = email, password = password))
            // The elvis falls back to access_token only when token is null, so an empty token
            // field does not fall back and then fails the check below.
            val token = response.token ?: response.access_token
            val userName = response.user?.name.orEmpty()
            // Both a non-blank name and a non-blank token are required; the thrown message is then
            // mapped like any other failure.
            if (userName.isBlank() || token.isNullOrBlank()) {
                error(response.message ?: "Login failed. Please check your credentials.")
            }
            sessionStore.saveSession(
                token = token,
                userName = userName,
                userEmail = response.user?.email,
                userRole = response.user?.role
            )
            userName
        }.recoverCatching {
            // Every failure, including the error() thrown above, is replaced by an
            // IllegalStateException carrying the user-facing text.
            error(userFacingAuthError(it))
        }
    }

    override suspend fun loginWithGoogle(idToken: String): Result<String> {
        return runCatching {
            val response = authApiService.loginWithGoogle(
                GoogleLoginRequest(id_token = idToken, device_name = Build.MODEL?.takeIf { it.isNotBlank() })
            )
            // Same validation and saving as password login, only with a Google-specific default
            // message.
            persistLoginResponse(response, "Google sign-in failed.")
        }.recoverCatching {
            error(userFacingAuthError(it))
        }
    }

    override suspend fun loginWithFirebaseGoogle(googleIdToken: String): Result<String> {
        return runCatching {
            firebaseBackend.signInWithGoogleIdToken(googleIdToken)
            // Refreshes the token so the server receives a current Firebase ID token, not the
            // Google one.
            val firebaseToken = firebaseBackend.firebaseIdToken(forceRefresh = true)
            val response = authApiService.loginWithFirebase(
                GoogleLoginRequest(id_token = firebaseToken, device_name = Build.MODEL?.takeIf { it.isNotBlank() })
            )
            persistLoginResponse(response, "Firebase Google sign-in failed.")
        }.recoverCatching {
            // Wrapped so that a failing sign-out cannot replace the original error being reported.
            runCatching { firebaseBackend.signOut() }
            error(userFacingAuthError(it))
        }
    }

    /** Saves the session from a login response and returns the user name. */
    private fun persistLoginResponse(response: LoginResponse, defaultErrorMessage: String): String {
        // Same rule as in login: a null token falls back to access_token, and a blank name or
        // token throws with the server message or the default.
        val token = response.token ?: response.access_token
        val userName = response.user?.name.orEmpty()
        if (userName.isBlank() || token.isNullOrBlank()) {
            error(response.message ?: defaultErrorMessage)
        }
        sessionStore.saveSession(
            token = token,
            userName = userName,
            userEmail = response.user?.email,
            userRole = response.user?.role
        )
        return userName
    }

    override suspend fun register(
        name: String,
        email: String,
        phone: String?,
        password: String,
        passwordConfirmation: String
    ): Result<String> {
        return runCatching {
            val response = authApiService.register(
                RegisterRequest(
                    name = name.trim(),
                    email = email.trim(),
                    phone = phone?.trim()?.takeIf { it.isNotEmpty() },
                    password = password,
                    password_confirmation = passwordConfirmation,
                    device_name = Build.MODEL?.takeIf { it.isNotBlank() }
                )
            )
            val token = response.token ?: response.access_token
            val userName = response.user?.name.orEmpty()
            if (userName.isBlank() || token.isNullOrBlank()) {
                error(response.message ?: "Registration failed. Please try again.")
            }
            sessionStore.saveSession(
                token = token,
                userName = userName,
                userEmail = response.user?.email,
                userRole = response.user?.role ?: UserRoles.STUDENT
            )
            userName
        }.recoverCatching {
            error(userFacingAuthError(it))
        }
    }

    override suspend fun requestPasswordResetLink(email: String): Result<String> =
        runCatching {
            val response = authApiService.requestPasswordResetLink(
                ForgotPasswordRequest(email = email.trim(), channel = "otp")
            )
            // The server message wins; the fixed text is used only when the response has none.
            response.message ?: "We emailed a 6-digit reset code. Check inbox and Spam (from support@mail.example)."
        }.recoverCatching {
            error(userFacingAuthError(it))
        }

    override suspend fun resetPassword(
        email: String,
        token: String,
        password: String,
        passwordConfirmation: String
    ): Result<String> =
        runCatching {
            val normalizedToken = token.trim()
            val normalizedEmail = email.trim()
            // Exactly six digits counts as an OTP, so "123456" is sent as otp while "12345a" or a
            // longer string is sent as token; the other field is null.
            val isOtp = normalizedToken.length == 6 && normalizedToken.all { char -> char.isDigit() }
            val response = authApiService.resetPassword(
                ResetPasswordRequest(
                    email = normalizedEmail,
                    password = password,
                    password_confirmation = passwordConfirmation,
                    otp = normalizedToken.takeIf { isOtp },
                    token = normalizedToken.takeIf { !isOtp }
                )
            )
            response.message ?: "Password reset successful."
        }.recoverCatching {
            error(userFacingAuthError(it))
        }

    private fun userFacingAuthError(throwable: Throwable): String {
        // A 4xx validation message found in the error body is passed as the override, which
        // loginNetworkMessage prefers after its Firebase checks.
        return loginNetworkMessage(throwable, extractLaravelValidationMessage(throwable))
    }

    private fun extractLaravelValidationMessage(t: Throwable): String? {
        if (t !is HttpException) return null
        // Only client errors are parsed; 5xx and non-HTTP failures fall through to message
        // matching.
        if (t.code() !in 400..499) return null
        return try {
            // The error body can be read only once, so it is read here into raw.
            val raw = t.response()?.errorBody()?.string().orEmpty()
            if (raw.isBlank()) return null
            val root = JSONObject(raw)
            val errs = root.optJSONObject("errors")
            if (errs != null && errs.length() > 0) {
                // Only the first message of the first key in errors is shown, e.g.
                // {"errors":{"email":["taken"]}} yields "taken".
                val key = errs.keys().asSequence().firstOrNull() ?: return null
                val arr = errs.optJSONArray(key) ?: return null
                if (arr.length() > 0) arr.getString(0) else null
            } else {
                // Without a non-empty errors object, the top-level message is used if it is not
                // blank.
                root.optString("message").takeIf { it.isNotBlank() }
            }
        } catch (e: Exception) {
            // Malformed JSON or any other parse failure yields null, so matching continues in
            // loginNetworkMessage.
            null
        }
    }

    private fun loginNetworkMessage(throwable: Throwable, laravelOverride: String? = null): String {
        // Joins the override and every message along the cause chain with spaces, so the checks
        // below see nested causes too.
        val allMessages = buildString {
            append(laravelOverride.orEmpty())
            var current: Throwable? = throwable
            while (current != null) {
                append(' ')
                append(current.message.orEmpty())
                current = current.cause
            }
        }
        // Matches when the text contains "invalid", "firebase" and "exp" in any case; "exp" also
        // covers "expired".
        if (allMessages.contains("Invalid", ignoreCase = true) &&
            allMessages.contains("firebase", ignoreCase = true) &&
            (allMessages.contains("expired", ignoreCase = true) || allMessages.contains("exp", ignoreCase = true))
        ) {
            return "Server rejected the Firebase token. Check your website's .env: FIREBASE_ANDROID_PROJECT_ID / " +
                "FIREBASE_WEB_PROJECT_ID must match google-services.json, and the Service Account JSON must be correct."
        }
        if (allMessages.contains("client is offline", ignoreCase = true) ||
            allMessages.contains("Failed to get documents", ignoreCase = true)
        ) {
            return "Firebase is offline or Firestore is not set up. Check internet, then in Firebase Console create " +
                "a Firestore database for your TalvaNo Firebase project and try again."
        }
        // The validation message is returned only after the two Firebase checks, so those take
        // precedence over it.
        if (laravelOverride != null) return laravelOverride

        var current: Throwable? = throwable
        // An UnknownHostException at any depth of the cause chain means no DNS or network.
        while (current != null) {
            if (current is UnknownHostException) {
                return "Can't reach the server. Please check your internet connection and try again."
            }
            current = current.cause
        }

        // A top-level IOException gets the cleartext hint only if its message says so; every other
        // IO case returns the same connection message.
        if (throwable is IOException) {
            val msg = throwable.message.orEmpty().lowercase()
            return when {
                msg.contains("cleartext") -> "HTTP is blocked on this build. Please enable cleartext or use HTTPS."
                msg.contains("unable to resolve host") -> "Can't reach the server. Please check your internet connection and try again."
                msg.contains("no address associated with hostname") -> "Can't reach the server. Please check your internet connection and try again."
                else -> "Can't reach the server. Please check your internet connection and try again."
            }
        }

        // Reached for the error() messages from response checks and for any other exception with a
        // message.
        return throwable.message ?: "Login failed. Please try again."
    }

    override fun currentUserName(): String? = sessionStore.userName()

    override fun authToken(): String? = sessionStore.token()

    override fun currentUserRole(): String? = sessionStore.userRole()

    // A blank stored token counts as logged out.
    override fun isLoggedIn(): Boolean = !sessionStore.token().isNullOrBlank()

    override fun logout() {
        // Read before clearSession, because the token is needed afterwards for the server call.
        val token = sessionStore.token()
        // A throwing or blank FCM supplier just sends no device token.
        val deviceToken = runCatching { deviceFcmToken() }.getOrNull()?.takeIf { it.isNotBlank() }
        runCatching { firebaseBackend.signOut() }
        sessionStore.clearSession()
        runCatching { onLoggedOut() }
        if (!token.isNullOrBlank()) {
            // A new scope is made for each call and nothing awaits it, so local logout finishes at
            // once and server failures are ignored.
            CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
                runCatching {
                    authApiService.logout(
                        authorization = "Bearer $token",
                        request = LogoutRequest(fcm_token = deviceToken)
                    )
                }
            }
        }
    }
}
