/*
 * Holds the route strings of the navigation destinations as compile-time constants. PLAYER_DETAIL
 * carries {playerId} and {format} placeholders that Navigation Compose fills from the route.
 * GlsNavHost navigates with literal strings equal to some of these values, so a renamed value has
 * to be changed there too.
 */
package de.ixsatro.androidapp

/**
 * Routen-Namen aller wichtigen Navigationsziele in der gemeinsamen App.
 */
object GlsDestinations {
    const val START = "start"
    const val DASHBOARD = "dashboard"
    const val REFEREE_LOGIN = "referee_login"
    const val REFEREE_ALERTS = "referee_alerts"
    const val E_SCORECARD = "e_scorecard"
    // Spieler-Detailseite mit den Routen-Argumenten playerId und format
    const val PLAYER_DETAIL = "player_detail/{playerId}/{format}"

    // --- Per-Event-Dashboard ---
    const val TOURNAMENT_DASHBOARD = "tournament_dashboard"

    const val LINK_ENTRY = "link_entry"
    /**
     * Same text as the literal route GlsNavHost opens after a tournament link arrives.
     */
    const val LOGIN_CREDENTIALS = "login_credentials"
    const val QR_SCAN = "qr_scan"
    /**
     * Same text as the route used for spectator links, for the logged-out start and after a lock
     * or forced logout.
     */
    const val TOURNAMENTS_LIST = "tournaments_list"
    const val EVENT_DASHBOARD = "event_dashboard"
    const val MATCH_HOLE_DETAIL = "match_hole_detail"

    // --- Scorecard-Übersicht ---
    const val MATCHPLAY_SCORECARD = "matchplay_scorecard"
    const val SCRAMBLE_SCORECARD = "scramble_scorecard"
    const val SCORECARD_ENTRY_DETAIL = "scorecard_entry_detail"
    const val SCRAMBLE_HOLE_DETAIL = "scramble_hole_detail"

    // --- Admin ---
    const val ADMIN_SCORING = "admin_scoring"

    // --- Captain-Modus ---
    const val CAPTAIN_HOME = "captain_home"

    const val CAPTAIN_MATCH_DETAIL = "captain_match_detail"

    const val LIVE_SCORING = "live_scoring"
}
