/*
 * Preserves the parameterized envelope type GlsEnvelope<GlsMessageResponse> at runtime so Gson can
 * deserialize the message payload into its declared class.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsMessageResponse

class ClearScoreDecode2 :
        TypeToken<GlsEnvelope<GlsMessageResponse>>()
