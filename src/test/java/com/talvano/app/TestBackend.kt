package com.talvano.app

import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.test.core.app.ApplicationProvider
import com.talvano.app.data.SessionManager
import com.talvano.stub.backend.StubBackend
import com.talvano.stub.keystore.AndroidKeyStoreStub
import kotlin.coroutines.ContinuationInterceptor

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
        runComposeMainDispatcher()
        AndroidKeyStoreStub.install()
        val session = SessionManager.get(ApplicationProvider.getApplicationContext())
        session.resetAllLocalData()
        if (onboarded) session.setOnboardingComplete()
        return backend
    }

    /**
     * Compose's main-thread dispatcher is a process singleton: it posts one message to run its
     * queue and no other until that one has run. A Compose state write just before a test ends
     * (a cancelled load finishing on an IO thread, a view model called from the test thread) queues
     * the global snapshot's apply step, and Robolectric's end-of-test looper reset drops the message;
     * the dispatcher then never runs again in this JVM, state written outside a composition is never
     * applied, and later tests fail with "Compose did not get idle". Runs its queue here instead.
     */
    private fun runComposeMainDispatcher() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor]!!
        val run = dispatcher.javaClass.getDeclaredField("dispatchCallback").apply { isAccessible = true }.get(dispatcher)
        (run as Runnable).run()
    }

    const val STUDENT = "student@example.com"
    const val STUDENT_PASSWORD = "Student@123"
    const val ADMIN = "admin@example.com"
    const val ADMIN_PASSWORD = "Admin@123"
}
