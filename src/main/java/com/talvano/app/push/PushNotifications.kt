/*
 * Keeps this device's Firebase messaging token registered with the student API, and turns incoming
 * push messages into system notifications. Tokens are cached in private shared preferences, and
 * uploads run on one shared IO coroutine scope. Each upload is wrapped in runCatching, so a
 * failure is dropped silently. An upload needs a non-blank bearer token, either passed in or read
 * from the session. Incoming messages go from showFromRemoteMessage to show, which checks
 * notification permission, builds a tap intent to MainActivity, and posts the notification with a
 * rendered launcher bitmap.
 */
package com.talvano.app.push

import android.Manifest
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.talvano.app.MahatetApp
import com.talvano.app.MainActivity
import com.talvano.app.R
import com.talvano.app.data.SessionManager
import com.talvano.app.data.StudentExamRepository
import com.talvano.app.network.NetworkModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

object PushNotifications {

    private const val PREF_PUSH = "cracktet_push_prefs"
    private const val KEY_LAST_TOKEN = "last_fcm_token"
    const val EXTRA_FROM_PUSH = "cracktet_from_push"

    /**
     * SupervisorJob keeps one failed launch from cancelling the others. The scope is never
     * cancelled, so its jobs outlive the caller.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun hasPostPermission(context: Context): Boolean {
        // Before Android 13, posting notifications needs no runtime permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun saveTokenLocally(context: Context, token: String) {
        context.getSharedPreferences(PREF_PUSH, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_LAST_TOKEN, token)
            .apply()
    }

    fun lastToken(context: Context): String? =
        context.getSharedPreferences(PREF_PUSH, Context.MODE_PRIVATE)
            .getString(KEY_LAST_TOKEN, null)

    fun syncTokenWithServer(context: Context, authToken: String? = null) {
        scope.launch {
            runCatching {
                val app = context.applicationContext
                val session = SessionManager.get(app)
                // A non-blank explicit authToken wins over the session token. If both are blank,
                // the user counts as logged out and nothing is fetched or sent.
                val bearer = authToken?.takeIf { it.isNotBlank() } ?: session.token().orEmpty()
                if (bearer.isBlank()) return@runCatching
                // The token is awaited before anything is saved. A null or blank token skips both
                // the local save and the upload.
                val token = FirebaseMessaging.getInstance().token.await()
                if (token.isNullOrBlank()) return@runCatching
                saveTokenLocally(app, token)
                // Trims the device model and falls back to "Android" when it is null or empty.
                val model = Build.MODEL?.trim()?.takeIf { it.isNotEmpty() } ?: "Android"
                StudentExamRepository(NetworkModule.studentApiService(bearer))
                    .registerFcmToken(token, model)
            }
        }
    }

    /**
     * Unlike syncTokenWithServer, this saves the given token even when no one is logged in. The
     * session check runs on the caller's thread before anything is launched.
     */
    fun registerTokenIfLoggedIn(context: Context, token: String) {
        saveTokenLocally(context, token)
        val session = SessionManager.get(context.applicationContext)
        val bearer = session.token().orEmpty()
        if (bearer.isBlank()) return

        scope.launch {
            runCatching {
                val model = Build.MODEL?.trim()?.takeIf { it.isNotEmpty() } ?: "Android"
                StudentExamRepository(NetworkModule.studentApiService(bearer))
                    .registerFcmToken(token, model)
            }
        }
    }

    fun showFromRemoteMessage(context: Context, message: RemoteMessage) {
        // Title order is the notification payload, then the data "title" key, then the app name.
        // The body has no default, so a message with neither body source shows nothing.
        val title = message.notification?.title
            ?: message.data["title"]
            ?: "TalvaNo"
        val body = message.notification?.body ?: message.data["body"] ?: return
        show(context, title, body)
    }

    fun show(context: Context, title: String, body: String) {
        if (!hasPostPermission(context)) return
        val openIntent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra(EXTRA_FROM_PUSH, true)
        }
        // A time-based request code gives each notification its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not rewrite earlier ones.
        val pending = PendingIntent.getActivity(
            context,
            (System.currentTimeMillis() % Int.MAX_VALUE).toInt(),
            openIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val accent = ContextCompat.getColor(context, R.color.notification_accent)
        val largeIcon = brandLargeIcon(context)

        val notification = NotificationCompat.Builder(context, MahatetApp.CHANNEL_PUSH)
            .setSmallIcon(R.drawable.ic_stat_cracktet)
            .setLargeIcon(largeIcon)
            .setColor(accent)
            .setColorized(false)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .setBigContentTitle(title)
                    .bigText(body)
                    .setSummaryText("TalvaNo")
            )
            .setSubText("TalvaNo")
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setContentIntent(pending)
            .setOnlyAlertOnce(false)
            .build()

        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The time-based id makes each push a new notification rather than a replacement. Two
        // posts in the same millisecond would share an id, and the second would replace the first.
        nm.notify((System.currentTimeMillis() % Int.MAX_VALUE).toInt(), notification)
    }

    private fun brandLargeIcon(context: Context): Bitmap? {
        val density = context.resources.displayMetrics.density
        // The size is 64dp in pixels, but never below 128. For example, density 1.5 gives 96,
        // which is raised to 128; density 3 gives 192.
        val size = (64 * density).toInt().coerceAtLeast(128)
        // Falls back to the mipmap launcher icon. If neither resolves, null is returned and the
        // builder gets a null large icon.
        val drawable = ContextCompat.getDrawable(context, R.drawable.ic_launcher_app)
            ?: ContextCompat.getDrawable(context, R.mipmap.ic_launcher)
            ?: return null
        val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        drawable.setBounds(0, 0, size, size)
        drawable.draw(canvas)
        return bmp
    }
}
