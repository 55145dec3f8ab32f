/*
 * Anonymous TypeToken subclass that keeps GlsEnvelope<GlsLoginResponse> as a full generic type for
 * Gson decoding.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsLoginResponse

val loginEnvelope =
    object : TypeToken<GlsEnvelope<GlsLoginResponse>>() {}
