package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import de.ixsatro.androidapp.data.model.GlsPlayerHoleDetail

@Composable
fun PlayerHoleDetailTitle(detail: MutableState<GlsPlayerHoleDetail?>) {
    // Reading the state here subscribes this composable, so the title recomposes whenever detail
    // changes.
    val currentDetail = detail.value
    // Falls back to a generic title while no detail or no display name is available
    Text(
        text = currentDetail?.displayName ?: "Rundendetails"
    )
}
