/*
 * Gson type token that keeps the nested type GlsEnvelope<List<GlsEvent>> available at runtime for
 * typed list decoding.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsEvent

class FetchEventsDecode2 :
        TypeToken<GlsEnvelope<List<GlsEvent>>>()
