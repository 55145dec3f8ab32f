/*
 * A second TypeToken for GlsEnvelope<GlsLoginResponse>; subclassing keeps the type argument that
 * erasure would drop.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsLoginResponse

val loginEnvelope2 =
    object : TypeToken<GlsEnvelope<GlsLoginResponse>>() {}
