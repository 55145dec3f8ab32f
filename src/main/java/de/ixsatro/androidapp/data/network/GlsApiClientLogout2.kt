/*
 * A second TypeToken for GlsEnvelope<GlsMessageResponse>; the anonymous subclass keeps the generic
 * argument that erasure would remove.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsMessageResponse

val messageEnvelope2 =
    object : TypeToken<GlsEnvelope<GlsMessageResponse>>() {}
