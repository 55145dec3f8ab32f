/*
 * Captures GlsEnvelope<GlsMessageResponse> as a runtime Type so Gson can decode the response with
 * its generic payload type intact.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsMessageResponse

class CaptainUpdatePlayerNameDecode2 :
        TypeToken<GlsEnvelope<GlsMessageResponse>>()
