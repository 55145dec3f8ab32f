/*
 * Another TypeToken for GlsEnvelope<GlsWpLoginResponse>; the anonymous subclass keeps its type
 * argument visible to Gson at runtime.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsWpLoginResponse

val loginWpEnvelope2 =
    object : TypeToken<GlsEnvelope<GlsWpLoginResponse>>() {}
