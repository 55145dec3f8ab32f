/*
 * Keeps the envelope's generic argument GlsMessageResponse available at runtime so Gson can build
 * the payload as its declared class.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsMessageResponse

class ConfirmScorecardScoresDecode2 :
        TypeToken<GlsEnvelope<GlsMessageResponse>>()
