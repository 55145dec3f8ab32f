/*
 * Another TypeToken for GlsEnvelope<List<GlsTournamentSummary>>; without it, erasure would leave
 * Gson unable to type the list elements.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsTournamentSummary

val tournamentListTt2 =
    object : TypeToken<GlsEnvelope<List<GlsTournamentSummary>>>() {}
