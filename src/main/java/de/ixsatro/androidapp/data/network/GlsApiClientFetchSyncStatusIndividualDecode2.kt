/*
 * A second TypeToken for GlsEnvelope<GlsSyncStatusIndividual>; the anonymous subclass keeps its
 * type argument visible to Gson.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsSyncStatusIndividual

val syncIndTt2 = object :
    TypeToken<GlsEnvelope<GlsSyncStatusIndividual>>() {}
