// The host side of the device for tests and the start command: installs the device keystore stand-in
// (AndroidKeyStoreStandIn) once, starts a club server stand-in with fresh seed data at each start, stopping the
// previous one (stubs.server.ClubServer, port from the system property "club.port", default any free port) and gives the device's network its internet
// capability, as a phone with a connection has (Robolectric's default network has no capabilities).
package stubs.host

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import java.security.Security
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.server.ClubServer

object Host {
    private var server: ClubServer? = null

    @Synchronized
    fun start(): ClubServer {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(AndroidKeyStoreStandIn())
        network(online = true)
        server?.stop()
        return ClubServer(port = System.getProperty("club.port")?.toIntOrNull() ?: 0).start().also { server = it }
    }

    /** The device's network gains or loses internet; registered network callbacks hear of it. */
    fun network(online: Boolean) {
        val cm = ApplicationProvider.getApplicationContext<Context>()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }
}
