/*
 * Keeps the generic type GlsEnvelope<GlsScrambleHoleDetail> at runtime through an anonymous
 * TypeToken subclass, so Gson can decode it.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsScrambleHoleDetail

val scrambleHoleDetailTt = object :
    TypeToken<GlsEnvelope<GlsScrambleHoleDetail>>() {}
