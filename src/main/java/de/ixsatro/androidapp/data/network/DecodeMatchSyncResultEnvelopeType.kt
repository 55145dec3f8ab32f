/*
 * Type token that keeps GlsEnvelope<GlsMessageResponse> reified, so Gson decodes the envelope's
 * payload directly into GlsMessageResponse.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsMessageResponse

class DecodeMatchSyncResultEnvelopeType : TypeToken<GlsEnvelope<GlsMessageResponse>>()
