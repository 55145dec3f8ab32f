/*
 * Type token capturing GlsEnvelope<GlsLeaderboard>, which preserves the envelope's payload type
 * for Gson at runtime.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsLeaderboard

class FetchLeaderboardDecode2 :
        TypeToken<GlsEnvelope<GlsLeaderboard>>()
