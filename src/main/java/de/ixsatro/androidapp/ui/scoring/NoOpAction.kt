package de.ixsatro.androidapp.ui.scoring

import kotlin.jvm.functions.Function0

/** Callback that does nothing. */
internal object NoOpAction : Function0<Unit> {
    /**
     * Fills callback parameters that require a value but need no action.
     */
    override fun invoke() {}
}
