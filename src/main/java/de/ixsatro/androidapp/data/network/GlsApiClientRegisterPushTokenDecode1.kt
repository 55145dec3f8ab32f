/*
 * Anonymous TypeToken subclass that keeps GlsEnvelope<GlsMessageResponse> as a full generic type
 * for Gson decoding.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsMessageResponse

val messageTt = object :
    TypeToken<GlsEnvelope<GlsMessageResponse>>() {}
