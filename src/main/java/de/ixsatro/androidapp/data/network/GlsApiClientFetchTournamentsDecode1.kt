/*
 * Keeps the nested type GlsEnvelope<List<GlsTournamentSummary>> at runtime through an anonymous
 * TypeToken subclass, so Gson builds typed list elements.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsTournamentSummary

val tournamentListTt =
    object : TypeToken<GlsEnvelope<List<GlsTournamentSummary>>>() {}
