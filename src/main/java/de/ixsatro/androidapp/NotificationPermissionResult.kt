package de.ixsatro.androidapp

/**
 * Result callback of the notification permission request; the result is ignored.
 */
private object NotificationPermissionResult : (Boolean) -> Unit {

    /**
     * Both true and false return at once, and neither changes any state.
     */
    override operator fun invoke(
        granted: Boolean,
    ) {
    }
}
