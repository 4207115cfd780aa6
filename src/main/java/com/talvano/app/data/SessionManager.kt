/*
 * Stores the login session, profile fields and an onboarding flag in one encrypted preferences
 * file, shared through a process-wide singleton from get(). The file and its key open lazily on
 * first access, which warmUp() forces on the IO dispatcher before synchronous reads.
 * clearSession() wipes everything but onboarding, while resetAllLocalData() wipes that too.
 */
package com.talvano.app.data

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class SessionManager private constructor(
    context: Context,
) : SecureSessionStore {
    private val appContext = context.applicationContext

    /**
     * Built on first read. Creating it goes through the Android Keystore, so that first call can
     * be slow or throw if the key or file cannot be opened.
     */
    private val prefs: SharedPreferences by lazy {
        createEncryptedPrefs(appContext)
    }

    fun isOnboardingComplete(): Boolean {
        return prefs.getBoolean(KEY_ONBOARDING_COMPLETE, false)
    }

    fun setOnboardingComplete() {
        prefs.edit().putBoolean(KEY_ONBOARDING_COMPLETE, true).apply()
    }

    /**
     * A null email or role is stored as an empty string, so their getters return "" in either
     * case.
     */
    override fun saveSession(token: String, userName: String, userEmail: String?, userRole: String?) {
        prefs.edit()
            .putString(KEY_TOKEN, token)
            .putString(KEY_USER_NAME, userName)
            .putString(KEY_USER_EMAIL, userEmail.orEmpty())
            .putString(KEY_USER_ROLE, userRole.orEmpty())
            .apply()
    }

    override fun token(): String? = prefs.getString(KEY_TOKEN, null)
    override fun userName(): String = prefs.getString(KEY_USER_NAME, "") ?: ""
    override fun userEmail(): String = prefs.getString(KEY_USER_EMAIL, "") ?: ""
    override fun userRole(): String = prefs.getString(KEY_USER_ROLE, "") ?: ""

    /**
     * Writes the same name and email keys as saveSession, so the later call of the two wins. The
     * token and role are left unchanged.
     */
    override fun saveProfile(name: String, dateOfBirth: String, address: String, mobileNumber: String, email: String) {
        prefs.edit()
            .putString(KEY_USER_NAME, name)
            .putString(KEY_USER_EMAIL, email)
            .putString(KEY_PROFILE_DOB, dateOfBirth)
            .putString(KEY_PROFILE_ADDRESS, address)
            .putString(KEY_PROFILE_MOBILE, mobileNumber)
            .apply()
    }

    override fun profileDateOfBirth(): String = prefs.getString(KEY_PROFILE_DOB, "") ?: ""
    override fun profileAddress(): String = prefs.getString(KEY_PROFILE_ADDRESS, "") ?: ""
    override fun profileMobileNumber(): String = prefs.getString(KEY_PROFILE_MOBILE, "") ?: ""

    override fun clearSession() {
        // The flag is read before the clear and written back after it, so a logout keeps
        // onboarding marked done. Both edits apply to the in-memory map in order.
        val wasOnboarded = isOnboardingComplete()
        prefs.edit().clear().apply()
        if (wasOnboarded) {
            prefs.edit().putBoolean(KEY_ONBOARDING_COMPLETE, true).apply()
        }
    }

    /** Removes every preference including onboarding completion. */
    fun resetAllLocalData() {
        prefs.edit().clear().apply()
    }

    companion object {
        private const val PREF_NAME = "myclass_secure_session"
        private const val KEY_TOKEN = "auth_token"
        private const val KEY_USER_NAME = "user_name"
        private const val KEY_USER_EMAIL = "user_email"
        private const val KEY_USER_ROLE = "user_role"
        private const val KEY_PROFILE_DOB = "profile_dob"
        private const val KEY_PROFILE_ADDRESS = "profile_address"
        private const val KEY_PROFILE_MOBILE = "profile_mobile"
        private const val KEY_ONBOARDING_COMPLETE = "onboarding_complete"

        /**
         * Double-checked locking: the volatile read lets get() skip the lock once the instance is
         * set. The second check inside synchronized stops two threads from each creating an
         * instance.
         */
        @Volatile
        private var instance: SessionManager? = null
        private val warmMutex = Mutex()

        fun get(context: Context): SessionManager = instance ?: synchronized(this) {
            instance ?: SessionManager(context.applicationContext).also { instance = it }
        }

        /** Warms Keystore/prefs on IO before synchronous reads. */
        suspend fun warmUp(context: Context): Boolean = withContext(Dispatchers.IO) {
            // Serialises concurrent warm-ups. The returned value is the onboarding flag, read
            // after token() has forced the preferences file open.
            warmMutex.withLock {
                val s = get(context)
                s.token()
                s.isOnboardingComplete()
            }
        }

        private fun createEncryptedPrefs(context: Context): SharedPreferences {
            val key = MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()
            return EncryptedSharedPreferences.create(
                context,
                PREF_NAME,
                key,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        }
    }
}
