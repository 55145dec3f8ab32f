/*
 * Content-type function that ignores its item and always returns null.
 */
package de.ixsatro.androidapp.ui.captain

val CaptainHomeScreenItemNoContentType: (Any) -> Nothing? = { null }
