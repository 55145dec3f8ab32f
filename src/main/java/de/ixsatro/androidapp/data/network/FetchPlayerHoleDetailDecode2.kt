/*
 * Type token holding the full GlsEnvelope<GlsPlayerHoleDetail> type, which lets Gson build the
 * typed payload during deserialization.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsPlayerHoleDetail

class FetchPlayerHoleDetailDecode2 :
        TypeToken<GlsEnvelope<GlsPlayerHoleDetail>>()
