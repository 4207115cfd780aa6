/*
 * Requests a Play Integrity token off the main thread and returns its string, or returns null
 * before contacting Play services when no numeric cloud project number is set.
 */
package com.talvano.app.security

import android.content.Context
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.IntegrityTokenRequest
import java.security.SecureRandom
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PlayIntegrityGate {
    suspend fun requestTokenOrNull(context: Context): String? {
        // No cloud project number is configured in this build
        val projectNumber = "".trim()
        // A blank or non-numeric project number ends the call with null, so no nonce or request is
        // built.
        if (projectNumber.isBlank()) {
            return null
        }
        val cloudProjectNumber = projectNumber.toLongOrNull() ?: return null
        val appContext = context.applicationContext
        // Tasks.await blocks its thread, so the whole request runs on the IO dispatcher rather
        // than the caller's.
        return withContext(Dispatchers.IO) {
            val nonceBytes = ByteArray(24)
            SecureRandom().nextBytes(nonceBytes)
            // Each of the 24 random bytes becomes two lowercase hex digits, giving a 48-character
            // nonce.
            val requestNonce = nonceBytes.joinToString(separator = "") { byte -> "%02x".format(byte) }
            val integrityManager = IntegrityManagerFactory.create(appContext)
            val request = IntegrityTokenRequest.builder()
                .setNonce(requestNonce)
                .setCloudProjectNumber(cloudProjectNumber)
                .build()

            // A failed request makes Tasks.await throw, so failures reach the caller as exceptions
            // rather than as null.
            val response = Tasks.await(
                integrityManager
                    .requestIntegrityToken(request)
            )
            response.token()
        }
    }
}
