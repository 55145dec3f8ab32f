package de.ixsatro.androidapp.shell

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import de.ixsatro.androidapp.IncomingLinkBus
import de.ixsatro.androidapp.MainActivity
import de.ixsatro.androidapp.auth.AuthSession
import de.ixsatro.androidapp.data.network.KnownServerStore
import de.ixsatro.androidapp.launchApp
import de.ixsatro.androidapp.push.PushNotificationManager
import de.ixsatro.androidapp.push.TournamentLockMonitor

/**
 * The app's process as the OS runs it. Robolectric gives each test a new Application, but the app's Kotlin objects
 * live as long as the JVM, and AuthSession/KnownServerStore restore from storage only once. Here their memory goes
 * back to a fresh process's while the device's files stay.
 */
object AppProcess {
    private val context get() = ApplicationProvider.getApplicationContext<Context>()
    private val files = listOf("gls_session_prefs", "gls_secure_prefs", "gls_known_server_prefs")

    /**
     * A fresh process: nothing held from an earlier test or run. Also: the compose test rule runs effects on an
     * unconfined test dispatcher, so after a network call they go on on the network thread, where a device has them
     * back on the main thread; navigation checks for the main thread, so here every thread passes that check.
     */
    fun fresh() {
        ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
            private val main = Handler(Looper.getMainLooper())
            override fun executeOnDiskIO(runnable: Runnable) = Thread(runnable).start()
            override fun postToMainThread(runnable: Runnable) { main.post(runnable) }
            override fun isMainThread() = true
        })
        IncomingLinkBus.consume()
        IncomingLinkBus.consumeSpectator()
        AuthSession.logout(context)
        KnownServerStore.forget(context)
        TournamentLockMonitor.acknowledgeLockNotice()
        TournamentLockMonitor.dismissPersonalMessage(context)
        listOf(AuthSession to "initialized", KnownServerStore to "initialized", PushNotificationManager to "deviceToken",
            TournamentLockMonitor to "lastDismissedMessageId").forEach { (obj, name) ->
            obj.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(null, if (name == "initialized") false else null)
        }
    }

    /** The app's process ends and the launcher starts the app again. */
    fun restart(app: ActivityScenario<MainActivity>): ActivityScenario<MainActivity> {
        app.close()
        val saved = files.associateWith { context.getSharedPreferences(it, Context.MODE_PRIVATE).all.toMap() }
        fresh()
        saved.forEach { (file, values) ->
            val edit = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().clear()
            values.forEach { (k, v) ->
                when (v) {
                    is String -> edit.putString(k, v)
                    is Int -> edit.putInt(k, v)
                    is Boolean -> edit.putBoolean(k, v)
                }
            }
            edit.commit()
        }
        return launchApp()
    }
}
