/*
 * Prepares process-wide services when the app starts: it creates the default Firebase app if none
 * exists yet, logs the backend endpoints in debug builds only, and on Android 8.0+ registers the
 * notification channel identified by CHANNEL_PUSH.
 */
package com.talvano.app

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.graphics.Color
import android.os.Build
import android.util.Log
import com.google.firebase.FirebaseApp

class MahatetApp : Application() {
    companion object {
        /**
         * Once a channel exists on a device, the app can no longer change its importance or alert
         * behavior, so changing the settings below only takes effect under a new id here.
         */
        const val CHANNEL_PUSH = "mahatet_push_v2"
    }

    override fun onCreate() {
        super.onCreate()
        // Initialize Firebase only if no default app exists yet.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this)
        }
        if (BuildConfig.DEBUG) {
            Log.d(
                "CrackTET-Dev",
                "backend=www.examportal.example " +
                    "api=https://www.examportal.example/api/v1/ " +
                    "web=https://www.examportal.example/",
            )
        }
        // NotificationChannel exists only from API 26, so older devices skip channel setup
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel =
                NotificationChannel(
                    CHANNEL_PUSH,
                    "ExamPortal notices",
                    NotificationManager.IMPORTANCE_HIGH,
                ).apply {
                    description = "School offers, exam reminders, and admin push messages"
                    enableVibration(true)
                    // Read as delay 0 ms, vibrate 220 ms, pause 120 ms, vibrate 220 ms.
                    vibrationPattern = longArrayOf(0, 220, 120, 220)
                    enableLights(true)
                    lightColor = Color.parseColor("#F97316")
                    setShowBadge(true)
                }
            // This runs on every start, and creating a channel whose id already exists leaves that
            // channel's alert settings as they were.
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
        }
    }
}
