package de.ixsatro.androidapp.ui.dashboard

// Default for lazy list items: every item maps to null.
object TeamScoreboardNoContentType : (Any?) -> Nothing? {
    /**
     * A null key makes the lazy list use each item's position as its identity.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
