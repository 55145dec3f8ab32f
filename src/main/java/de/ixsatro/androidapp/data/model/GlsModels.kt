package de.ixsatro.androidapp.data.model

/**
 * Formate, für die Mannschaften gebildet werden.
 */
val GLS_TEAM_SCORE_FORMATS = setOf("scramble", "vierer")
