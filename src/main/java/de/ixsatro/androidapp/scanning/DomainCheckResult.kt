package de.ixsatro.androidapp.scanning

/**
 * Outcome of a domain check, visible only inside this file.
 */
private enum class DomainCheckResult {
    OK,
    UNREACHABLE,
    PLUGIN_NOT_INSTALLED,
}
