package de.ixsatro.androidapp.login

import android.content.Context
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.DefaultTaskExecutor
import androidx.test.core.app.ApplicationProvider
import de.ixsatro.androidapp.auth.AuthSession
import de.ixsatro.androidapp.data.network.KnownServerStore

/**
 * What a new process starts with: nobody logged in, no club remembered (the JVM keeps the app's objects between
 * tests, and their restore runs once per process only).
 * The compose rule resumes the app's coroutines (rememberCoroutineScope) on the thread that ends their network call,
 * not on the main thread as the app's own dispatcher does; navigation from there would fail the lifecycle's
 * main-thread check, so that check counts every thread as the main one, as the app's dispatcher makes it.
 */
fun freshProcess() {
    val context = ApplicationProvider.getApplicationContext<Context>()
    AuthSession.logout(context)
    KnownServerStore.forget(context)
    ArchTaskExecutor.getInstance().setDelegate(object : DefaultTaskExecutor() {
        override fun isMainThread() = true
    })
}
