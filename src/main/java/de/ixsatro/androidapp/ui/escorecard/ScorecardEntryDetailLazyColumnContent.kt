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
    private val scorecardDelegate: MutableState<GlsScorecard?>,
    private val showPreviewDelegate: MutableState<Boolean>,
    private val markerMember: GlsGroupMember?,
    private val otherMembers: List<GlsGroupMember>,
    private val isChoosingMarkerDelegate: MutableState<Boolean>,
    private val selectedMarkerIdDelegate: MutableState<Int?>,
    private val isBusyDelegate: MutableState<Boolean>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val context: android.content.Context,
    private val tournamentId: Int,
    private val errorMessageDelegate: MutableState<String?>,
    private val hasLoadedFreshDelegate: MutableState<Boolean>,
    private val hasViewedPreviewDelegate: MutableState<Boolean>,
    private val hasViewedSignedPreviewDelegate: MutableState<Boolean>,
    private val showResetDialogDelegate: MutableState<Boolean>,
    private val showConfirmDialogDelegate: MutableState<Boolean>,
    private val signingTypeDelegate: MutableState<String?>,
    private val ccEmailDelegate: MutableState<String>,
    private val showInvalidEmailDialogDelegate: MutableState<Boolean>,
    private val showNoEmailConfirmDialogDelegate: MutableState<Boolean>,
    private val showFinalSubmitConfirmDialogDelegate: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    /**
     * Nullable flags are compared with == true, so null counts as not set. Items are added in the
     * order they appear on screen.
     */
    override fun invoke(lazyColumn: LazyListScope) {
    // A submitted scorecard shows only its summary item, with none of the entry actions.
    if (member.submitted == true) {
        lazyColumn.item { scorecardDelegate.value?.let { ScorecardEntryDetailSubmittedItem(targetPlayerId, it, showPreviewDelegate) } }
    } else {
        lazyColumn.item { MarkerSectionItem(member, markerMember, otherMembers, isChoosingMarkerDelegate, selectedMarkerIdDelegate, isBusyDelegate, scope, context, tournamentId, targetPlayerId, errorMessageDelegate, hasLoadedFreshDelegate, scorecardDelegate, hasViewedPreviewDelegate, hasViewedSignedPreviewDelegate, showResetDialogDelegate)(this) }

        // The preview step needs an assigned marker and stays only until scores are confirmed.
        if (member.markerPlayerId != null && member.scoresConfirmed != true) {
            lazyColumn.item { PreviewButtonItem(hasViewedPreviewDelegate, showPreviewDelegate)(this) }
        }

        // Confirm appears only after the preview has been viewed. Reading the flag's value here
        // ties this item to that state.
        if (member.markerPlayerId != null && hasViewedPreviewDelegate.value && member.scoresConfirmed != true) {
            lazyColumn.item { SigningButtonItem(isBusyDelegate, showConfirmDialogDelegate)(this) }
        }

        if (member.scoresConfirmed == true) {
            lazyColumn.item { SignatureSectionItem(member, markerMember, signingTypeDelegate)(this) }
        }

        // The signed preview needs both the player's and the marker's signature.
        if (member.hasPlayerSignature == true && member.hasMarkerSignature == true) {
            lazyColumn.item { SignedPreviewButtonItem(hasViewedSignedPreviewDelegate, showPreviewDelegate) { androidx.compose.material3.Text("👁️ Signierte Vorschau") } }
        }

        // Sending by email is offered only after the signed preview was viewed. Until then a hint
        // is shown in its place.
        if (member.hasPlayerSignature == true && member.hasMarkerSignature == true && hasViewedSignedPreviewDelegate.value) {
            lazyColumn.item { EmailSubmitItem(ccEmailDelegate, isBusyDelegate, showInvalidEmailDialogDelegate, showNoEmailConfirmDialogDelegate, showFinalSubmitConfirmDialogDelegate) { androidx.compose.material3.Text("E-Mail (CC, optional)") } }
        } else if (member.hasPlayerSignature == true && member.hasMarkerSignature == true) {
            lazyColumn.item { androidx.compose.material3.Text("Please view the signed preview before you can send it by email.") }
        }
    }

        // The error and the divider come last in both the submitted and the unsubmitted layout.
        val errorMessage = errorMessageDelegate.value
        if (errorMessage != null) {
            lazyColumn.item { ErrorTextItem(errorMessage) }
        }
        lazyColumn.item { androidx.compose.material3.HorizontalDivider() }
    }
}
