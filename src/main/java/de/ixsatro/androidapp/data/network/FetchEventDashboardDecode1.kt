/*
 * Keeps GlsEnvelope<GlsEventDashboard> reified at runtime, so Gson decodes the envelope's payload
 * as GlsEventDashboard instead of a generic map.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsEventDashboard

class FetchEventDashboardDecode1 :
    TypeToken<GlsEnvelope<GlsEventDashboard>>()
