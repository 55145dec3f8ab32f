/*
 * Keeps the nested generic type GlsEnvelope<List<GlsCaptainMatch>> at runtime so Gson can type
 * every element of the decoded list.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsCaptainMatch
import de.ixsatro.androidapp.data.model.GlsEnvelope

class FetchCaptainMatchesDecode2 :
            TypeToken<GlsEnvelope<List<GlsCaptainMatch>>>()
