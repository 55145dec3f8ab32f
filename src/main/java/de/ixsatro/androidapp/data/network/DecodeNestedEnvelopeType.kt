/*
 * Token for GlsEnvelope<Any>; Gson leaves the payload as untyped maps, lists or primitives.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsEnvelope

class DecodeNestedEnvelopeType : TypeToken<GlsEnvelope<Any>>()
