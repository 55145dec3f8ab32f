/*
 * Gson type token holding GlsEnvelope<GlsMatchDashboard> at runtime, so the envelope's payload
 * decodes into GlsMatchDashboard instead of generic maps.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsMatchDashboard

class FetchMatchDashboardDecode1 :
    TypeToken<GlsEnvelope<GlsMatchDashboard>>()
