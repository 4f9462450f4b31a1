// Stand-in for Firebase Cloud Messaging (no registry here serves it): only the members that
// OrbFirebaseMessagingService uses. Nothing delivers messages; tests call the service directly.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
    open fun onNewToken(token: String) {}
    open fun onMessageReceived(message: RemoteMessage) {}
}

/**
 * Firebase's own RemoteMessage is built from a Bundle.
 */
class RemoteMessage(val data: Map<String, String>, val notification: Notification? = null) {
    class Notification(val title: String?, val body: String?)
}
