/*
 * Anonymous TypeToken subclass that keeps GlsEnvelope<GlsScorecard> as a full generic type for
 * Gson to decode into.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsScorecard

val scorecardTt = object : TypeToken<GlsEnvelope<GlsScorecard>>() {}
