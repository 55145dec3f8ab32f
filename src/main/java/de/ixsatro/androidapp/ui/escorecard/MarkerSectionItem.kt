/*
 * Renders the marker section of the scorecard list. It reads three shared Compose states and
 * passes their current values to MarkerSection, together with three callbacks. The callbacks come
 * from startChoosingMarkerAction, setSelectedMarkerAction and confirmMarkerAction, which receive
 * the same MutableState objects this item holds, so whatever they write is read back here on the
 * next recomposition. The owner creates every state and passes it in; this class only reads and
 * forwards them.
 */
package de.ixsatro.androidapp.ui.escorecard

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.foundation.lazy.LazyItemScope
import de.ixsatro.androidapp.data.model.GlsGroupMember
import de.ixsatro.androidapp.data.model.GlsScorecard
import kotlinx.coroutines.CoroutineScope

/**
 * Marker-Abschnitt der Scorecard-Liste.
 */
@Suppress("LongParameterList")
internal class MarkerSectionItem(
    private val member: GlsGroupMember,
    private val markerMember: GlsGroupMember?,
    private val otherMembers: List<GlsGroupMember>,
    private val isChoosingMarker: MutableState<Boolean>,
    private val selectedMarkerId: MutableState<Int?>,
    private val isBusy: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val tournamentId: Int,
    private val targetPlayerId: Int,
    private val errorMessage: MutableState<String?>,
    private val hasLoadedFresh: MutableState<Boolean>,
    private val scorecard: MutableState<GlsScorecard?>,
    private val hasViewedPreview: MutableState<Boolean>,
    private val hasViewedSignedPreview: MutableState<Boolean>,
    private val showResetDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Reading through the delegates subscribes this composition, so any change to choosing,
        // selection or busy state recomposes the item.
        val choosingMarker by isChoosingMarker
        val selectedId by selectedMarkerId
        val busy by isBusy
        // Keyed on markerMember, so this callback is rebuilt when the assigned marker changes and
        // reused otherwise.
        val onPickMarker = remember(markerMember) {
            startChoosingMarkerAction(markerMember, selectedMarkerId, isChoosingMarker)
        }
        // Unkeyed, so one callback is kept while this call stays in the composition.
        val onSelectMarker = remember { setSelectedMarkerAction(selectedMarkerId) }
        MarkerSection(
            member = member,
            markerMember = markerMember,
            otherMembers = otherMembers,
            isChoosingMarker = choosingMarker,
            selectedMarkerId = selectedId,
            isBusy = busy,
            onStartChoosing = onPickMarker,
            onSelectMarker = onSelectMarker,
            onConfirmMarker = confirmMarkerAction(
                coroutineScope = scope,
                context = context,
                tournamentId = tournamentId,
                targetPlayerId = targetPlayerId,
                selectedMarkerIdState = selectedMarkerId,
                isBusyState = isBusy,
                errorMessageState = errorMessage,
                isChoosingMarkerState = isChoosingMarker,
                hasLoadedFreshState = hasLoadedFresh,
                scorecardState = scorecard,
                hasViewedPreviewState = hasViewedPreview,
                hasViewedSignedPreviewState = hasViewedSignedPreview,
                showResetDialogState = showResetDialog,
            ),
        )
    }
}
