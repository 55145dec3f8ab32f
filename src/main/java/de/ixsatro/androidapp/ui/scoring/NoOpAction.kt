package de.ixsatro.androidapp.ui.scoring


/** Callback that does nothing. */
internal object NoOpAction : () -> Unit {
    /**
     * Fills callback parameters that require a value but need no action.
     */
    override fun invoke() {}
}
