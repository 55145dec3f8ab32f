/*
 * A further TypeToken for GlsEnvelope<GlsMessageResponse>; subclassing keeps the type argument
 * that Gson needs at runtime.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsMessageResponse

val messageTt2 = object :
    TypeToken<GlsEnvelope<GlsMessageResponse>>() {}
