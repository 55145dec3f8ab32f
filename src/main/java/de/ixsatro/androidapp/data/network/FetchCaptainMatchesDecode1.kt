/*
 * Type token capturing GlsEnvelope<List<GlsCaptainMatch>>, so Gson builds each list element as
 * GlsCaptainMatch and not as a map.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsCaptainMatch
import de.ixsatro.androidapp.data.model.GlsEnvelope

class FetchCaptainMatchesDecode1 :
    TypeToken<GlsEnvelope<List<GlsCaptainMatch>>>()
