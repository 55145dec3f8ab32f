/*
 * A second TypeToken for GlsEnvelope<GlsTeamScoreboard>; subclassing keeps the type argument that
 * Gson reads at runtime.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsTeamScoreboard

val teamSbTt2 = object :
    TypeToken<GlsEnvelope<GlsTeamScoreboard>>() {}
