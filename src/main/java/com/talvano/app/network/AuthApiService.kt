/*
 * Declares the Retrofit endpoints for sign-in, registration, session lookup, logout and password
 * reset under auth/. Login, registration and both token-exchange calls return LoginResponse, while
 * the rest return SimpleMessageResponse. NetworkModule serves this interface from its public
 * client, which adds no Authorization header, so the two calls that need one take it as a
 * parameter.
 */
package com.talvano.app.network

import com.talvano.app.network.model.ForgotPasswordRequest
import com.talvano.app.network.model.GoogleLoginRequest
import com.talvano.app.network.model.LoginRequest
import com.talvano.app.network.model.LoginResponse
import com.talvano.app.network.model.LogoutRequest
import com.talvano.app.network.model.RegisterRequest
import com.talvano.app.network.model.ResetPasswordRequest
import com.talvano.app.network.model.SimpleMessageResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface AuthApiService {

    @POST("auth/login")
    suspend fun login(@Body request: LoginRequest): LoginResponse

    @POST("auth/register")
    suspend fun register(@Body request: RegisterRequest): LoginResponse

    @POST("auth/google")
    suspend fun loginWithGoogle(@Body request: GoogleLoginRequest): LoginResponse

    @POST("auth/firebase")
    suspend fun loginWithFirebase(@Body request: GoogleLoginRequest): LoginResponse

    /**
     * Retrofit sends the header value exactly as passed, so the caller must include any scheme
     * prefix the server expects.
     */
    @GET("auth/me")
    suspend fun me(@Header("Authorization") authorization: String): LoginResponse

    @POST("auth/logout")
    suspend fun logout(
        @Header("Authorization") authorization: String,
        @Body request: LogoutRequest = LogoutRequest(),
    ): SimpleMessageResponse

    @POST("auth/forgot-password")
    suspend fun requestPasswordResetLink(@Body request: ForgotPasswordRequest): SimpleMessageResponse

    @POST("auth/reset-password")
    suspend fun resetPassword(@Body request: ResetPasswordRequest): SimpleMessageResponse
}
