/*
 * Runs the initial captain-match load by handing the shared error, loading and match states to
 * loadCaptainMatches and returning its Boolean.
 */
package de.ixsatro.androidapp.ui.captain

import android.content.Context
import androidx.compose.runtime.MutableState
import de.ixsatro.androidapp.data.model.GlsCaptainMatch

suspend fun CaptainHomeScreenInitLoader(
    context: Context,
    errorMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    matches: MutableState<List<GlsCaptainMatch>>
): Boolean {
    return loadCaptainMatches(context, errorMessage, isLoading, matches)
}
