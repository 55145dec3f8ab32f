/*
 * Handles incoming FCM messages and token refreshes for the app. A data message whose type is
 * score_update only increments the ScoreUpdateBus counter. Any other message becomes a
 * high-priority notification that opens MainActivity when tapped. New tokens are passed to
 * PushNotificationManager, which decides whether to register them with the server.
 */
package de.ixsatro.androidapp.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import de.ixsatro.androidapp.MainActivity
import de.ixsatro.de_android_app.R

private const val CHANNEL_ID = "gls_referee_alerts"
/**
 * A fixed ID means each new alert replaces the previous one instead of stacking.
 */
private const val NOTIFICATION_ID = 1001

class GlsFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        try {
            // Score-Updates werden nicht als Systemhinweis angezeigt, sondern nur
            // der App intern gemeldet.
            if (message.data["type"] == "score_update") {
                ScoreUpdateBus.notifyUpdate()
                return
            }
            // The title falls back to a fixed text. The body uses the notification body first,
            // then the data field "message", and otherwise an empty string.
            val title = message.notification?.title ?: "Golf-Livescoring24.de"
            val body = message.notification?.body ?: (message.data["message"] ?: "")
            showNotification(title, body)
        } catch (error: Exception) {
            // A failure while building or posting the notification is only logged and is not
            // rethrown.
            Log.e("GlsFcm", "Benachrichtigung konnte nicht angezeigt werden", error)
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // FCM hat ein neues Token vergeben.
        // Es wird beim Server registriert, sofern bereits ein Turnier vorliegt.
        PushNotificationManager.onNewToken(applicationContext, token)
    }

    private fun showNotification(title: String, body: String) {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val channel = NotificationChannel(
            CHANNEL_ID,
            "Schiedsrichter-Alerts",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Wichtige Turnier-Hinweise (z.B. Gewitter-Alarm, Turnierleiter-Nachrichten)"
        }
        // This runs on every alert; if the channel already exists, Android keeps the user's
        // importance setting.
        manager.createNotificationChannel(channel)

        val launchIntent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse the same
        // PendingIntent.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, launchIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()

        // Below API 33 there is no runtime notification permission. On newer devices the alert is
        // silently dropped unless the permission is granted.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
        ) {
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, notification)
        }
    }
}
