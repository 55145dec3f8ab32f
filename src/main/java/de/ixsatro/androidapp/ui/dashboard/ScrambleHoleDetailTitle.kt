/*
 * Shows the loaded group name as a one-line title.
 */
package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import de.ixsatro.androidapp.data.model.GlsScrambleHoleDetail

@Composable
internal fun ScrambleHoleDetailTitle(detailState: MutableState<GlsScrambleHoleDetail?>) {
    // Reading value here recomposes the title once a detail is set; until then it shows "Team".
    val groupName = detailState.value?.groupName ?: "Team"
    Text(groupName, maxLines = 1)
}
