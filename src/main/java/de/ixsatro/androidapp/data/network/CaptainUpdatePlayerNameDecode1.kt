/*
 * Gson type token whose anonymous-subclass form keeps GlsEnvelope<GlsMessageResponse> reified, so
 * the payload decodes into GlsMessageResponse and not a raw map.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsMessageResponse

class CaptainUpdatePlayerNameDecode1 :
    TypeToken<GlsEnvelope<GlsMessageResponse>>()
