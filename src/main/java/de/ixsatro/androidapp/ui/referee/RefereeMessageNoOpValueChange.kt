package de.ixsatro.androidapp.ui.referee

// The recipient field is read-only, so typed text is ignored.
internal object RefereeMessageNoOpValueChange : (String) -> Unit {
    /**
     * Needed to fill OutlinedTextField's onValueChange; the value is discarded.
     */
    override fun invoke(@Suppress("UNUSED_PARAMETER") value: String) {}
}
