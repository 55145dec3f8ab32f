/*
 * Holds the full GlsEnvelope<GlsMessageResponse> type for Gson, because erasure would leave the
 * payload decoded as untyped generic maps.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsMessageResponse

class ClearScrambleScoreDecode2 :
        TypeToken<GlsEnvelope<GlsMessageResponse>>()
