/*
 * Keeps one process-wide internet flag in Compose state. `start` reads the current default network
 * once, then a registered default-network callback rewrites the flag on every capability change
 * and on loss.
 */
package de.ixsatro.androidapp.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Beobachtet die Standard-Netzwerkverbindung. [isConnected] ist Compose-State, damit
 * Startbildschirm und Banner bei Verbindungswechseln neu zeichnen.
 */
object NetworkMonitor {
    /**
     * Starts true, so before `start` runs the app behaves as online.
     */
    var isConnected by mutableStateOf(true)
        private set

    /**
     * Compared by identity with the application context. A second `start` from the same process
     * returns early instead of registering another callback.
     */
    private var registeredWith: Context? = null

    fun start(context: Context) {
        val app = context.applicationContext
        // One callback per application, however often MainActivity is created.
        if (registeredWith === app) return
        registeredWith = app
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the capabilities are null and the comparison gives false.
        isConnected = cm.getNetworkCapabilities(cm.activeNetwork)
            ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        cm.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
                isConnected = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            }

            override fun onLost(network: Network) {
                // A later network reports itself through `onCapabilitiesChanged`, which sets the
                // flag again.
                isConnected = false
            }
        })
    }
}
