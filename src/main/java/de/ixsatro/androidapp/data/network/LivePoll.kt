package de.ixsatro.androidapp.data.network

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Periodic polling with backoff for live updates.
 */
object LivePoll {
    /** Default wait between polls. */
    const val DEFAULT_INTERVAL_MS = 8_000L

    /** The largest multiple of the interval the wait grows to. */
    const val MAX_BACKOFF_FACTOR = 8L

    /**
     * Calls [action] now and then again after each wait, until the coroutine is cancelled.
     *
     * [action] answers whether it published anything. The wait resets to [intervalMs] when
     * it did; otherwise the wait doubles, up to [MAX_BACKOFF_FACTOR] times [intervalMs].
     */
    suspend fun run(
        intervalMs: Long = DEFAULT_INTERVAL_MS,
        action: suspend () -> Boolean,
    ) {
        var factor = 1L
        while (currentCoroutineContext().isActive) {
            // The factor runs 1, 2, 4, 8, 8; with 8000 ms the waits are 8, 16, 32, then 64
            // seconds, and one publish drops it back to 1.
            factor = if (action()) 1L else (factor * 2).coerceAtMost(MAX_BACKOFF_FACTOR)
            // Cancellation during action ends the loop here, before another delay starts.
            if (!currentCoroutineContext().isActive) return
            delay(intervalMs * factor)
        }
    }
}
