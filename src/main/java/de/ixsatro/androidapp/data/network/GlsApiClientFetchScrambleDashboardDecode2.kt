/*
 * A second TypeToken for GlsEnvelope<GlsScrambleDashboard>; the anonymous subclass keeps the type
 * argument that erasure would otherwise drop.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsScrambleDashboard

val scrambleDashTt2 = object :
    TypeToken<GlsEnvelope<GlsScrambleDashboard>>() {}
