/*
 * Installs a process-wide uncaught-exception handler when the application starts. It turns any
 * crash into a plain-text report with the time in epoch milliseconds, the device, the Android
 * version and the stack trace. The report is passed to CrashActivity as the "crash_text" extra,
 * and the exception is then handed to whatever handler was installed before.
 */
package de.ixsatro.androidapp

import android.app.Application
import android.content.Intent
import android.os.Build
import de.ixsatro.androidapp.crash.CrashActivity
import java.io.PrintWriter
import java.io.StringWriter

class GlsApplication : Application() {
    override fun onCreate() {
        // Runs before super.onCreate, so the handler is already in place for everything the
        // process does afterwards.
        registerCrashHandler()
        super.onCreate()
    }

    private fun registerCrashHandler() {
        // Captured before it is replaced, so the finally block can chain to it; if it is null, no
        // further handler runs.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            try {
                val sw = StringWriter()
                throwable.printStackTrace(PrintWriter(sw))
                val stacktrace = sw.toString()
                val report = buildString {
                    append("Golf-Livescoring24.de - Absturzbericht")
                    append('\n')
                    append("Zeitpunkt: ${System.currentTimeMillis()}")
                    append('\n')
                    append("Gerät: ${Build.MANUFACTURER} ${Build.MODEL}")
                    append('\n')
                    append("Android-Version: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
                    append('\n')
                    append('\n')
                    append(stacktrace)
                    append('\n')
                }

                val intent = Intent(this, CrashActivity::class.java).apply {
                    putExtra("crash_text", report)
                    // NEW_TASK is required to start an activity from the application context;
                    // CLEAR_TASK clears the existing task so CrashActivity starts in a fresh one.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(intent)
            } catch (_: Exception) {
                // Ignorieren, der Standard-Handler wird trotzdem aufgerufen
            } finally {
                defaultHandler?.uncaughtException(thread, throwable)
            }
        }
    }
}
