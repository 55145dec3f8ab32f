/*
 * A further TypeToken for GlsEnvelope<GlsScorecard>; subclassing keeps the type argument that
 * erasure would otherwise drop.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsScorecard

val scorecardTt2 = object : TypeToken<GlsEnvelope<GlsScorecard>>() {}
