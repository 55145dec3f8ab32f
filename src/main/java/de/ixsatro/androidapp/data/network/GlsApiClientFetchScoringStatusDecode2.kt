/*
 * Holds another TypeToken for GlsEnvelope<GlsScoringStatus>; subclassing keeps its type argument
 * at runtime for Gson to use.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsScoringStatus

val scoringStatusTt2 = object :
    TypeToken<GlsEnvelope<GlsScoringStatus>>() {}
