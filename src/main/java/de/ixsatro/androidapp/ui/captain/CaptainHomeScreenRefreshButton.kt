/*
 * Shows a full-width "Aktualisieren" text button that reloads captain matches on demand. It runs
 * loadCaptainMatches in the caller's coroutine scope with the same error, loading and match states
 * the screen reads.
 */
package de.ixsatro.androidapp.ui.captain

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import de.ixsatro.androidapp.data.model.GlsCaptainMatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun CaptainHomeScreenRefreshButton(
    coroutineScope: CoroutineScope,
    context: Context,
    errorMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    matches: MutableState<List<GlsCaptainMatch>>
) {
    TextButton(
        onClick = {
            coroutineScope.launch {
                // Nachladen
                loadCaptainMatches(context, errorMessage, isLoading, matches)
            }
        },
        modifier = Modifier.fillMaxWidth()
    ) {
        Text("Aktualisieren")
    }
}
