package com.talvano.app

import com.talvano.stub.backend.StubBackend
import com.talvano.stub.keystore.AndroidKeyStoreStub

/**
 * Test and start harness: the device keystore stand-in, and one stand-in backend per JVM that
 * the app's NetworkModule reaches through the `app.apiBaseUrl` setting.
 */
object TestBackend {
    val backend: StubBackend by lazy {
        StubBackend().start().also { System.setProperty("app.apiBaseUrl", it.baseUrl) }
    }

    /** Call before the app first touches SessionManager or NetworkModule. */
    fun start(): StubBackend {
        AndroidKeyStoreStub.install()
        return backend
    }

    const val STUDENT = "student@example.com"
    const val STUDENT_PASSWORD = "Student@123"
    const val ADMIN = "admin@example.com"
    const val ADMIN_PASSWORD = "Admin@123"
}
