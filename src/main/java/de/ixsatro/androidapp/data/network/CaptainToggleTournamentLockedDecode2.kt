/*
 * Keeps the parameterized GlsEnvelope<GlsMessageResponse> type available at runtime so Gson can
 * decode the envelope together with its message payload.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsMessageResponse

class CaptainToggleTournamentLockedDecode2 :
        TypeToken<GlsEnvelope<GlsMessageResponse>>()
