/*
 * Captures GlsEnvelope<Any>, so Gson decodes the payload into generic maps, lists or primitives.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsEnvelope

class DecodeEnvelopeType : TypeToken<GlsEnvelope<Any>>()
