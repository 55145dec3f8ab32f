/*
 * Captures the GlsEnvelope<GlsMessageResponse> type at runtime so Gson can deserialize the
 * envelope with its typed message payload.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsMessageResponse

class DecodeSyncResultEnvelopeType : TypeToken<GlsEnvelope<GlsMessageResponse>>()
