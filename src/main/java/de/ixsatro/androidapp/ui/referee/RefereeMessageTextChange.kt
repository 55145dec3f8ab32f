/*
 * Text-change callback that stores every edit of the message field, unchanged, in the shared
 * message state.
 */
package de.ixsatro.androidapp.ui.referee

import androidx.compose.runtime.MutableState

internal class RefereeMessageTextChange(
    private val message: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        message.value = value
    }
}
