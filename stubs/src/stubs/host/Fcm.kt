// Stand-in for Firebase Cloud Messaging's side on the device: what the FCM client does when a push
// message or a new registration token arrives, i.e. starting the app's messaging service and handing it
// a RemoteMessage or the token. The service is found as FCM finds it, through the manifest. No FirebaseApp or Google Play services are involved.
package stubs.host

import android.content.Intent
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.robolectric.Robolectric

object Fcm {
    /** A push message: [title]/[body] make it a notification message, [data] is its data payload. */
    fun deliver(data: Map<String, String> = emptyMap(), title: String? = null, body: String? = null) {
        val bundle = Bundle().apply {
            putString("from", "club-server")
            putString("google.message_id", "0:${System.nanoTime()}")
            data.forEach { (k, v) -> putString(k, v) }
            if (title != null || body != null) {
                putString("gcm.n.e", "1")
                title?.let { putString("gcm.n.title", it) }
                body?.let { putString("gcm.n.body", it) }
            }
        }
        service().onMessageReceived(RemoteMessage(bundle))
    }

    /** FCM handing the app a new registration token. */
    fun newToken(token: String) {
        service().onNewToken(token)
    }

    /** The app's messaging service as FCM finds it: the manifest's MESSAGING_EVENT service, started anew. */
    private fun service(): FirebaseMessagingService {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val intent = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.packageName)
        val name = context.packageManager.queryIntentServices(intent, 0).single().serviceInfo.name
        @Suppress("UNCHECKED_CAST")
        return Robolectric.setupService(Class.forName(name) as Class<out FirebaseMessagingService>)
    }
}
