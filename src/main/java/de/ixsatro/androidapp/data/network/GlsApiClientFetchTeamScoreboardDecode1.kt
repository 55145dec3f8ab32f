/*
 * Anonymous TypeToken subclass that keeps GlsEnvelope<GlsTeamScoreboard> as a full generic type
 * for Gson decoding.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsTeamScoreboard

val teamSbTt = object :
    TypeToken<GlsEnvelope<GlsTeamScoreboard>>() {}
