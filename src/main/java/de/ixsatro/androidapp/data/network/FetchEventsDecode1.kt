/*
 * Captures GlsEnvelope<List<GlsEvent>> so Gson decodes each list element as a GlsEvent.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsEvent

class FetchEventsDecode1 :
    TypeToken<GlsEnvelope<List<GlsEvent>>>()
