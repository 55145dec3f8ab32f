/*
 * Keeps GlsEnvelope<GlsPlayerHoleDetail> reified, so Gson decodes the envelope's payload as
 * GlsPlayerHoleDetail instead of as a generic map.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsPlayerHoleDetail

class FetchPlayerHoleDetailDecode1 :
    TypeToken<GlsEnvelope<GlsPlayerHoleDetail>>()
