package de.ixsatro.androidapp.ui.scoring

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import de.ixsatro.androidapp.data.model.GlsScorecard

/** Zeigt den Gruppennamen der Scorecard oder "Scores erfassen". */
@Composable
internal fun ScoringTitle(
    scorecardState: MutableState<GlsScorecard?>
) {
    // Reading value during composition makes the title update when the scorecard changes.
    // Falls back when the scorecard, its group or the group name is null.
    Text(text = scorecardState.value?.group?.name ?: "Scores erfassen")
}
