/*
 * Keeps GlsEnvelope<GlsLeaderboard> reified, so Gson builds the payload as GlsLeaderboard rather
 * than a map.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsLeaderboard

class FetchLeaderboardDecode1 :
    TypeToken<GlsEnvelope<GlsLeaderboard>>()
