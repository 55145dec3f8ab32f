package de.ixsatro.androidapp

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import de.ixsatro.androidapp.auth.AuthSession
import de.ixsatro.androidapp.data.network.KnownServerStore
import de.ixsatro.androidapp.offline.OfflineScoreQueue
import de.ixsatro.androidapp.util.NetworkMonitor

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Unlike the calls below, this is not guarded, so an exception here ends onCreate and goes
        // to the crash handler.
        AuthSession.restore(this)
        // Each startup step is isolated, so one failure is only logged and does not stop the
        // others or the UI.
        try {
            KnownServerStore.restore(this)
        } catch (e: Exception) {
            Log.e("MainActivity", "KnownServerStore.restore() fehlgeschlagen", e)
        }
        try {
            NetworkMonitor.start(this)
        } catch (e: Exception) {
            Log.e("MainActivity", "NetworkMonitor.start() fehlgeschlagen", e)
        }
        try {
            OfflineScoreQueue.restore(this)
        } catch (e: Exception) {
            Log.e("MainActivity", "OfflineScoreQueue.restore() fehlgeschlagen", e)
        }
        // Per App-Link gestartet?
        handleIncomingLink(intent)

        setContent {
            GlsRootApp()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Makes later getIntent() calls return this link intent instead of the launch intent.
        setIntent(intent)
        // Bereits laufende App wurde von einem App-Link geöffnet.
        handleIncomingLink(intent)
    }

    private fun handleIncomingLink(intent: Intent?) {
        // Plain launches without a data URI are ignored.
        val data = intent?.data ?: return
        try {
            IncomingLinkBus.handle(data.toString())
        } catch (e: Exception) {
            Log.e("MainActivity", "App-Link konnte nicht verarbeitet werden", e)
        }
    }
}
