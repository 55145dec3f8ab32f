/*
 * Shows a crash report from the "crash_text" intent extra and lets the user start the app again.
 * onCreate reads the extra once and builds a Compose screen with a title, a restart button and the
 * report in a monospace font. The button calls restartApp, which looks up the package's launch
 * intent, starts it in a fresh task and then closes this screen. Nothing else is read, so the
 * screen depends only on the text passed in the intent.
 */
package de.ixsatro.androidapp.crash

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import de.ixsatro.androidapp.ui.theme.GolfLivescoring24Theme

/**
 * Zeigt den Absturzbericht, den GlsApplication als Extra "crash_text" mitgibt. Läuft im eigenen
 * Prozess (":crash") und liest keinen App-Zustand.
 */
class CrashActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty string, so the screen still renders, just with an empty
        // report area.
        val report = intent.getStringExtra("crash_text").orEmpty()
        setContent {
            GolfLivescoring24Theme {
                Surface(modifier = Modifier.fillMaxSize()) {
                    Column(modifier = Modifier.safeDrawingPadding().padding(16.dp)) {
                        Text("Die App wurde unerwartet beendet.", style = MaterialTheme.typography.titleLarge)
                        Spacer(Modifier.height(12.dp))
                        Button(onClick = { restartApp() }, modifier = Modifier.fillMaxWidth()) {
                            Text("App neu starten")
                        }
                        Spacer(Modifier.height(12.dp))
                        // Only the report text scrolls, so a long stack trace stays readable below
                        // the title and the restart button, which remain in place.
                        Text(
                            text = report,
                            fontFamily = FontFamily.Monospace,
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.verticalScroll(rememberScrollState())
                        )
                    }
                }
            }
        }
    }

    private fun restartApp() {
        // getLaunchIntentForPackage returns null when the package has no launcher entry; then
        // nothing is started, but finish below still runs.
        packageManager.getLaunchIntentForPackage(packageName)?.let {
            // NEW_TASK together with CLEAR_TASK clears any existing task of the launched activity
            // before starting it, so no old screen remains on the back stack.
            startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
        // finish runs whether or not a launch intent was found, so the crash screen always closes.
        finish()
    }
}
