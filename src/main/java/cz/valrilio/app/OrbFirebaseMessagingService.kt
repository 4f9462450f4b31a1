/*
 * Handles Firebase Cloud Messaging callbacks. A new registration token is saved under fcm_token in
 * private shared preferences. Each incoming message becomes a notification on the orb_general
 * channel, and tapping it reopens MainActivity.
 */
package cz.valrilio.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class OrbFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        getSharedPreferences("orb_secure", MODE_PRIVATE)
            .edit().putString("fcm_token", token).apply()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // Title falls back from the notification payload to the data map, then to a fixed default.
        val title = message.notification?.title
            ?: message.data["title"]
            ?: "ORB"
        // If neither payload has a body, the message is dropped and no notification is shown.
        val body = message.notification?.body
            ?: message.data["body"]
            ?: return

        val nm = getSystemService(NotificationManager::class.java)
        val channelId = "orb_general"
        // Creating a channel with an existing id adds no second channel, so this can run on every
        // message.
        nm.createNotificationChannel(
            NotificationChannel(channelId, "ORB – obecné", NotificationManager.IMPORTANCE_DEFAULT)
        )

        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent.
        val pi = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setAutoCancel(true)
            .setContentIntent(pi)
            .build()

        // Non-negative notification id derived from the current time
        nm.notify(System.currentTimeMillis().toInt() and 0x7FFFFFFF, notification)
    }
}
