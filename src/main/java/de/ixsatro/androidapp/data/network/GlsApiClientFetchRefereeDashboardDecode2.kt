/*
 * Holds a second TypeToken for GlsEnvelope<GlsRefereeDashboard>; the anonymous subclass keeps the
 * generic argument for Gson decoding.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsRefereeDashboard

val refereeDashTt2 = object :
    TypeToken<GlsEnvelope<GlsRefereeDashboard>>() {}
