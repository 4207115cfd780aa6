/*
 * Tests the Firebase messaging service under Robolectric: token updates and incoming data
 * messages. setUp resets the backend through TestBackend.prepare and builds a new service for
 * every test. The token tests log in through AuthRepository, call onNewToken, then poll the
 * backend with eventually rather than waiting on the upload. The message tests grant or deny
 * POST_NOTIFICATIONS, call onMessageReceived and read what the shadow NotificationManager
 * recorded.
 */
package com.talvano.app.push

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import androidx.core.app.NotificationCompat
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import com.talvano.app.MahatetApp
import com.talvano.app.MahatetFirebaseMessagingService
import com.talvano.app.MainActivity
import com.talvano.app.TestBackend
import com.talvano.app.data.SessionManager
import com.talvano.app.ui.login.LoginViewModel
import com.talvano.app.ui.login.LoginViewModelFactory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushNotificationsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var service: MahatetFirebaseMessagingService

    @Before
    fun setUp() {
        TestBackend.prepare()
        // Robolectric runs the service's onCreate, so tests can call its callbacks directly
        // without Firebase delivering anything.
        service = Robolectric.buildService(MahatetFirebaseMessagingService::class.java).create().get()
    }

    /**
     * Built through its factory so that logout runs the app's own logout path, which the
     * logged-out token test depends on.
     */
    private fun loginVm(): LoginViewModel = LoginViewModelFactory(app).create(LoginViewModel::class.java)

    /**
     * getOrThrow makes a failed login fail the test here, instead of showing up later as a timeout
     * in eventually.
     */
    private fun login(email: String, password: String) = runBlocking {
        com.talvano.app.data.AuthRepository(SessionManager.get(app)).login(email, password).getOrThrow()
    }

    /**
     * Checks first, so a condition that already holds returns without sleeping. Otherwise it
     * re-checks every 50 ms, and after 5000 ms the two-argument check (Kotlin's stdlib function,
     * not the lambda parameter) throws IllegalStateException.
     */
    private fun eventually(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!check()) {
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            Thread.sleep(50)
        }
    }

    /**
     * A data-only message: title and body travel as data entries, and the message test expects
     * them to reach the notification's extras unchanged.
     */
    private fun message() = RemoteMessage.Builder("sender@fcm.googleapis.com")
        .addData("title", "Mock test tonight")
        .addData("body", "Paper I mock opens at 7 pm.")
        .build()

    /**
     * Reads every notification the shadow NotificationManager recorded; the list is empty when
     * nothing was posted.
     */
    private fun posted(): List<Notification> =
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun newTokenWhileLoggedInReachesTheBackend() {
        login("priya@example.com", "Priya@1234")
        service.onNewToken("token-logged-in")
        eventually { "token-logged-in" in TestBackend.backend.fcmTokens("priya@example.com") }
    }

    @Test
    fun newTokenWhileLoggedOutGoesWithTheNextLogout() {
        service.onNewToken("token-logged-out")
        // The token is kept on the device even though no session exists yet.
        assertEquals("token-logged-out", PushNotifications.lastToken(app))
        login("priya@example.com", "Priya@1234")
        loginVm().logout()
        eventually { "token-logged-out" in TestBackend.backend.loggedOutFcmTokens() }
    }

    @Test
    fun messageIsPostedOnThePushChannelAndItsTapOpensMainActivity() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        service.onMessageReceived(message())
        // single() fails if no notification or more than one was posted.
        val notification = posted().single()
        assertEquals(MahatetApp.CHANNEL_PUSH, notification.channelId)
        assertEquals("Mock test tonight", notification.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("Paper I mock opens at 7 pm.", notification.extras.getString(NotificationCompat.EXTRA_TEXT))
        // Under Robolectric, sending the content PendingIntent records the activity start, which
        // nextStartedActivity then returns.
        notification.contentIntent.send()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun nothingIsPostedWithoutThePermission() {
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        service.onMessageReceived(message())
        assertTrue(posted().isEmpty())
    }
}
