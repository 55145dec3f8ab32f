package de.ixsatro.androidapp

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import de.ixsatro.androidapp.data.network.KnownServerStore
import de.ixsatro.androidapp.scanning.ScannedTournament

/** Remembers the scanned server, stores the scan result and opens the credentials login. */
@Suppress("FunctionName")
internal fun StoreScannedTournamentAction(
    context: Context,
    navController: NavHostController,
    scannedState: MutableState<ScannedTournament?>,
): (ScannedTournament) -> Unit = { result ->
    KnownServerStore.remember(context, result.baseUrl)
    scannedState.value = result
    navController.navigate("login_credentials")
}
