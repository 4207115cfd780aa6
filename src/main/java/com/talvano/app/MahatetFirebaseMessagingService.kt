/*
 * Hands refreshed Firebase messaging tokens to PushNotifications.registerTokenIfLoggedIn and
 * incoming messages to PushNotifications.showFromRemoteMessage, passing the application context
 * instead of the service itself.
 */
package com.talvano.app

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.talvano.app.push.PushNotifications

class MahatetFirebaseMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        PushNotifications.registerTokenIfLoggedIn(applicationContext, token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        PushNotifications.showFromRemoteMessage(applicationContext, message)
    }
}
