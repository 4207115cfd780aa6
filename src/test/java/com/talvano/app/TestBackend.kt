package com.talvano.app

import androidx.test.core.app.ApplicationProvider
import com.talvano.app.data.SessionManager
import com.talvano.stub.backend.StubBackend
import com.talvano.stub.keystore.AndroidKeyStoreStub

/**
 * Shared test set-up: the AndroidKeyStore stand-in, one stand-in backend per JVM (free port, set as
 * `app.apiBaseUrl` before NetworkModule is first used) and a clean session store.
 */
object TestBackend {
    val backend: StubBackend by lazy {
        StubBackend().start(0).also { System.setProperty("app.apiBaseUrl", it.baseUrl) }
    }

    /**
     * Call before MainActivity starts. SessionManager is a process singleton that outlives
     * Robolectric's per-test app data, so its store is emptied here; [onboarded] marks the
     * first-launch slides as seen.
     */
    fun prepare(onboarded: Boolean = true): StubBackend {
        AndroidKeyStoreStub.install()
        val session = SessionManager.get(ApplicationProvider.getApplicationContext())
        session.resetAllLocalData()
        if (onboarded) session.setOnboardingComplete()
        return backend
    }

    const val STUDENT = "student@example.com"
    const val STUDENT_PASSWORD = "Student@123"
    const val ADMIN = "admin@example.com"
    const val ADMIN_PASSWORD = "Admin@123"
}
