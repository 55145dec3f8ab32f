package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.runtime.Composable

/** PDF preview of a scramble team's scorecard: the match sheet's preview screen for the team's PDF. */
@Composable
fun ScrambleScorecardPdfPreviewScreen(
    tournamentId: Int,
    groupId: Int,
    onBackClick: () -> Unit,
) = PdfPreviewScreen(tournamentId, groupId, onBackClick) { api, token -> api.fetchScrambleScorecardPdf(token, tournamentId, groupId) }
