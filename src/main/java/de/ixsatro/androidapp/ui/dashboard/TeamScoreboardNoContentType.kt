package de.ixsatro.androidapp.ui.dashboard

// Default for lazy list items: every item maps to null.
object TeamScoreboardNoContentType : (Any?) -> Nothing? {
    /**
     * A null content type puts every item in one group whose compositions can be reused.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
