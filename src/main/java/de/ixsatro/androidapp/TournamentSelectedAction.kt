/*
 * Selection callback: it stores the chosen tournament in shared state and then opens the
 * tournament dashboard route.
 */
package de.ixsatro.androidapp

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import de.ixsatro.androidapp.data.model.GlsTournamentSummary

internal class TournamentSelectedAction(private val navController: NavHostController, private val selectedTournament: MutableState<GlsTournamentSummary?>) : (GlsTournamentSummary) -> Unit {
    override fun invoke(tournament: GlsTournamentSummary) {
        // The state is written before navigating, so the selection is already stored when the
        // dashboard destination composes.
        selectedTournament.value = tournament
        navController.navigate("tournament_dashboard")
    }
}
