/*
 * Keeps the generic type GlsEnvelope<GlsRefereeDashboard> at runtime through an anonymous
 * TypeToken subclass, so Gson can decode it.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsRefereeDashboard

val refereeDashTt = object :
    TypeToken<GlsEnvelope<GlsRefereeDashboard>>() {}
