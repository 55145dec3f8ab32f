/*
 * Another TypeToken for GlsEnvelope<GlsScrambleHoleDetail>; the anonymous subclass keeps its type
 * argument visible to Gson at runtime.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsScrambleHoleDetail

val scrambleHoleDetailTt2 = object :
    TypeToken<GlsEnvelope<GlsScrambleHoleDetail>>() {}
