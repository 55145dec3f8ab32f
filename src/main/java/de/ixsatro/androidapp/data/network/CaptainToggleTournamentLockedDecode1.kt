/*
 * Gson type token that keeps the full generic type GlsEnvelope<GlsMessageResponse> at runtime, so
 * type erasure does not lose it when decoding.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsMessageResponse

class CaptainToggleTournamentLockedDecode1 :
    TypeToken<GlsEnvelope<GlsMessageResponse>>()
