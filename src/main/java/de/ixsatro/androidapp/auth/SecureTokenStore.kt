/*
 * Wraps an EncryptedSharedPreferences file whose keys and values are encrypted under an AES256_GCM
 * master key. Every get, set and delete reopens the file through prefsWithRecovery. Failures are
 * logged rather than thrown, so callers see null or a silent no-op.
 */
package de.ixsatro.androidapp.auth

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/** Verschlüsselter Speicher auf Basis von
 * EncryptedSharedPreferences. */
object SecureTokenStore {
    private const val TAG = "GlsSecureStore"
    private const val PREFS_FILE = "gls_secure_prefs"

    /**
     * The master key is built and the file opened again on each call; nothing is cached between
     * operations.
     */
    private fun prefs(context: Context): SharedPreferences {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        return EncryptedSharedPreferences.create(
            context,
            PREFS_FILE,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    /** Lässt sich der verschlüsselte Speicher nicht öffnen, wird die
     * Datei gelöscht und neu angelegt. Scheitert auch das, wird null
     * zurückgegeben. */
    private fun prefsWithRecovery(context: Context): SharedPreferences? {
        return try {
            prefs(context)
        } catch (e: Exception) {
            Log.w(TAG, "Verschlüsselter Speicher konnte nicht geöffnet werden, versuche Neuanlage", e)
            try {
                // Deleting the file drops every value stored in it, so after a recovery get
                // returns null and AuthSession.restore finds no token.
                context.deleteSharedPreferences(PREFS_FILE)
                prefs(context)
            } catch (e2: Exception) {
                Log.e(TAG, "Verschlüsselter Speicher bleibt nicht nutzbar - Session-Persistenz vorübergehend deaktiviert", e2)
                null
            }
        }
    }

    /** Fehler werden geloggt. */
    fun set(context: Context, key: String, value: String) {
        try {
            // A null store ends the safe-call chain and nothing is written; apply() writes
            // asynchronously.
            prefsWithRecovery(context)?.edit()?.putString(key, value)?.apply()
        } catch (e: Exception) {
            Log.e(TAG, "Token konnte nicht gespeichert werden", e)
        }
    }

    fun get(context: Context, key: String): String? {
        return try {
            // The result is null both for a missing key and for a store that stays unusable, and
            // callers cannot tell the two apart.
            prefsWithRecovery(context)?.getString(key, null)
        } catch (e: Exception) {
            Log.e(TAG, "Token konnte nicht gelesen werden", e)
            null
        }
    }

    fun delete(context: Context, key: String) {
        try {
            prefsWithRecovery(context)?.edit()?.remove(key)?.apply()
        } catch (e: Exception) {
            Log.e(TAG, "Token konnte nicht gelöscht werden", e)
        }
    }
}
