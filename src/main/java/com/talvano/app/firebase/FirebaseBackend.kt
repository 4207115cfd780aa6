/*
 * Signs a user in to Firebase with a Google ID token, then creates or merges that user's profile
 * document in the users collection, keyed by uid. A failed profile sync is logged rather than
 * thrown, so sign-in still succeeds when Firestore is unreachable. The current user and sign-in
 * state are read from FirebaseAuth on every access.
 */
package com.talvano.app.firebase

import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.Source
import kotlinx.coroutines.tasks.await

class FirebaseBackend(
    private val auth: FirebaseAuth = FirebaseAuth.getInstance(),
    private val db: FirebaseFirestore = FirebaseFirestore.getInstance(),
) {
    val currentUser: FirebaseUser? get() = auth.currentUser

    val isSignedIn: Boolean get() = currentUser != null

    suspend fun signInWithGoogleIdToken(googleIdToken: String): FirebaseUser {
        val credential = GoogleAuthProvider.getCredential(googleIdToken, null)
        val result = auth.signInWithCredential(credential).await()
        val user = result.user ?: throw IllegalStateException("Firebase Auth returned no user.")
        runCatching { upsertUserProfile(user) }
            .onFailure { Log.w(TAG, "Firestore profile sync skipped after Google sign-in", it) }
        return user
    }

    /**
     * Defaults to forceRefresh true, so each call fetches a fresh token unless false is passed; a
     * null or blank token throws.
     */
    suspend fun firebaseIdToken(forceRefresh: Boolean = true): String {
        val user = auth.currentUser ?: throw IllegalStateException("Not signed in to Firebase.")
        val token = user.getIdToken(forceRefresh).await().token
        if (token.isNullOrBlank()) throw IllegalStateException("Could not get Firebase ID token.")
        return token
    }

    suspend fun upsertUserProfile(user: FirebaseUser) {
        // A failure to re-enable the network is ignored, and the write below still runs.
        runCatching { db.enableNetwork().await() }
        val profile = hashMapOf<String, Any>(
            "uid" to user.uid,
            "email" to (user.email ?: ""),
            "updatedAt" to FieldValue.serverTimestamp(),
        )
        user.displayName?.takeIf { it.isNotBlank() }?.let { profile["displayName"] = it }
        user.photoUrl?.toString()?.takeIf { it.isNotBlank() }?.let { profile["photoUrl"] = it }
        // Prefers the google.com entry, then the first listed provider, and finally the literal
        // "firebase" when providerData is empty.
        val provider = user.providerData.firstOrNull { it.providerId == "google.com" }?.providerId
            ?: user.providerData.firstOrNull()?.providerId
            ?: "firebase"
        profile["provider"] = provider
        val doc = db.collection(USERS).document(user.uid)
        // If the server read fails, isNew falls back to false, so createdAt is not written on that
        // call.
        val isNew = runCatching { !doc.get(Source.SERVER).await().exists() }.getOrDefault(false)
        if (isNew) {
            profile["createdAt"] = FieldValue.serverTimestamp()
        }
        // Merge keeps stored fields missing from profile, such as an earlier displayName when the
        // current one is blank.
        doc.set(profile, SetOptions.merge()).await()
    }

    fun signOut() {
        auth.signOut()
    }

    companion object {
        private const val TAG = "FirebaseBackend"
        const val USERS = "users"
    }
}
