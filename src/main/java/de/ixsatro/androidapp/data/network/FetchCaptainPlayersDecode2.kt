/*
 * Gson type token keeping GlsEnvelope<List<GlsCaptainPlayer>> reified, which lets Gson build typed
 * player objects for each list element.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsCaptainPlayer
import de.ixsatro.androidapp.data.model.GlsEnvelope

class FetchCaptainPlayersDecode2 :
        TypeToken<GlsEnvelope<List<GlsCaptainPlayer>>>()
