/*
 * Captures the full GlsEnvelope<GlsMatchDashboard> type so Gson knows which payload class to
 * instantiate while decoding the envelope.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsMatchDashboard

class FetchMatchDashboardDecode2 :
            TypeToken<GlsEnvelope<GlsMatchDashboard>>()
