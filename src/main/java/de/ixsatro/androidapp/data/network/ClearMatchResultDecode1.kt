/*
 * Gson type token carrying the full GlsEnvelope<GlsMessageResponse> type, which type erasure would
 * otherwise drop before deserialization happens.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsMessageResponse

class ClearMatchResultDecode1 :
    TypeToken<GlsEnvelope<GlsMessageResponse>>()
