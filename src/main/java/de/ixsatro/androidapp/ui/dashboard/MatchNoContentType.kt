/*
 * Answers null for any item, so every match row shares one content type.
 */
package de.ixsatro.androidapp.ui.dashboard

internal object MatchNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
