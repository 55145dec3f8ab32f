/*
 * Type token capturing GlsEnvelope<GlsEventDashboard> so that Gson keeps the payload's declared
 * class while deserializing the envelope.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsEventDashboard

class FetchEventDashboardDecode2 :
        TypeToken<GlsEnvelope<GlsEventDashboard>>()
