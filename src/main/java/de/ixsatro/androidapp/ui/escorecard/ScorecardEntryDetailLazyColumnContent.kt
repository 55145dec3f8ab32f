/*
 * Builds the list items of the scorecard entry detail screen from the member's flags and the
 * shared screen state. A submitted member gets only the submitted view. Otherwise the items unlock
 * in steps: the marker section, then preview, then the signing button once the preview has been
 * viewed, then signatures after confirmation, then the signed preview once both signatures exist,
 * and finally the email form once that preview has been viewed. An error text and a divider close
 * the list in both layouts.
 */
package de.ixsatro.androidapp.ui.escorecard

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import de.ixsatro.androidapp.data.model.GlsGroupMember
import de.ixsatro.androidapp.data.model.GlsScorecard

/**
 * Content of the entry detail screen's lazy column. The screen state is passed in as the
 * [MutableState] holders behind the screen's delegated properties.
 */
internal class ScorecardEntryDetailLazyColumnContent(
    private val member: GlsGroupMember,
    private val targetPlayerId: Int,
    private val scorecardState: MutableState<GlsScorecard?>,
    private val showPreviewState: MutableState<Boolean>,
    private val markerMember: GlsGroupMember?,
    private val otherMembers: List<GlsGroupMember>,
    private val isChoosingMarkerState: MutableState<Boolean>,
    private val selectedMarkerIdState: MutableState<Int?>,
    private val isBusyState: MutableState<Boolean>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val context: android.content.Context,
    private val tournamentId: Int,
    private val errorMessageState: MutableState<String?>,
    private val hasLoadedFreshState: MutableState<Boolean>,
    private val hasViewedPreviewState: MutableState<Boolean>,
    private val hasViewedSignedPreviewState: MutableState<Boolean>,
    private val showResetDialogState: MutableState<Boolean>,
    private val showConfirmDialogState: MutableState<Boolean>,
    private val signingTypeState: MutableState<String?>,
    private val ccEmailState: MutableState<String>,
    private val showInvalidEmailDialogState: MutableState<Boolean>,
    private val showNoEmailConfirmDialogState: MutableState<Boolean>,
    private val showFinalSubmitConfirmDialogState: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
    // Each flag is tested with == true, so null counts as false here. The submitted item is still
    // added while scorecardState is null, but it then renders nothing.
    if (member.submitted == true) {
        lazyColumn.item { scorecardState.value?.let { ScorecardEntryDetailSubmittedItem(targetPlayerId, it, showPreviewState) } }
    } else {
        lazyColumn.item { MarkerSectionItem(member, markerMember, otherMembers, isChoosingMarkerState, selectedMarkerIdState, isBusyState, scope, context, tournamentId, targetPlayerId, errorMessageState, hasLoadedFreshState, scorecardState, hasViewedPreviewState, hasViewedSignedPreviewState, showResetDialogState)(this) }

        if (member.markerPlayerId != null && member.scoresConfirmed != true) {
            lazyColumn.item { PreviewButtonItem(hasViewedPreviewState, showPreviewState)(this) }
        }

        // The signing button needs a marker, unconfirmed scores and a viewed preview. For example,
        // with a marker set, the preview viewed and scoresConfirmed null, both the preview and
        // signing buttons show.
        if (member.markerPlayerId != null && hasViewedPreviewState.value && member.scoresConfirmed != true) {
            lazyColumn.item { SigningButtonItem(isBusyState, showConfirmDialogState)(this) }
        }

        // Confirmed scores show the signature section and, by the two checks above, hide the
        // preview and signing buttons.
        if (member.scoresConfirmed == true) {
            lazyColumn.item { SignatureSectionItem(member, markerMember, signingTypeState)(this) }
        }

        if (member.hasPlayerSignature == true && member.hasMarkerSignature == true) {
            lazyColumn.item { SignedPreviewButtonItem(hasViewedSignedPreviewState, showPreviewState) { androidx.compose.material3.Text("👁️ Signierte Vorschau") } }
        }

        // With both signatures present, exactly one of the email form or the hint text is added,
        // chosen by whether the signed preview has been viewed.
        if (member.hasPlayerSignature == true && member.hasMarkerSignature == true && hasViewedSignedPreviewState.value) {
            lazyColumn.item { EmailSubmitItem(ccEmailState, isBusyState, showInvalidEmailDialogState, showNoEmailConfirmDialogState, showFinalSubmitConfirmDialogState) { androidx.compose.material3.Text("E-Mail (CC, optional)") } }
        } else if (member.hasPlayerSignature == true && member.hasMarkerSignature == true) {
            lazyColumn.item { androidx.compose.material3.Text("Please view the signed preview before you can send it by email.") }
        }
    }

        // The error value is copied into a local so the null check smart-casts it. It sits outside
        // the submitted branch, so errors show in both layouts.
        val errorMessage = errorMessageState.value
        if (errorMessage != null) {
            lazyColumn.item { ErrorTextItem(errorMessage) }
        }
        lazyColumn.item { androidx.compose.material3.HorizontalDivider() }
    }
}
