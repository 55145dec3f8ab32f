/*
 * Gson type token capturing GlsEnvelope<GlsMessageResponse>, so the payload inside the envelope
 * deserializes into GlsMessageResponse and not raw maps.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsMessageResponse

class ConfirmScorecardScoresDecode1 :
    TypeToken<GlsEnvelope<GlsMessageResponse>>()
