/*
 * Captures GlsEnvelope<List<GlsCaptainPlayer>> for Gson, so every list element decodes as
 * GlsCaptainPlayer despite erasure of both generic levels.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsCaptainPlayer
import de.ixsatro.androidapp.data.model.GlsEnvelope

class FetchCaptainPlayersDecode1 :
    TypeToken<GlsEnvelope<List<GlsCaptainPlayer>>>()
