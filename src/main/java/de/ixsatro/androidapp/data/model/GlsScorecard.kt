/*
 * Holds one scorecard as an immutable value, with tournament and group briefs, per-hole info, and
 * optional scores, results, timestamps and picked-up flags, all in maps keyed by strings.
 */
package de.ixsatro.androidapp.data.model

/**
 * As a data class it gets value equality and copy(). The parameters from scrambleScores onward
 * default to null and firstHoleNumber defaults to 1, so callers may omit them. The earlier
 * nullable parameters have no defaults and must be passed, even if only as null.
 */
data class GlsScorecard(
    val format:               String,
    val tournament:           GlsTournamentBrief,
    val group:                GlsGroupBrief,
    val totalHoles:           Int,
    val firstHoleNumber:      Int         = 1,
    val holes:                Map<String, GlsHoleInfo>,
    val holeDeadlines:        Map<String, String>?,
    val completedHoles:       List<Int>?,
    val myPlayerId:           Int?,
    val members:              List<GlsGroupMember>?,
    val scores:               Map<String, Map<String, Int>>?,
    val sideAName:            String?,
    val sideBName:            String?,
    val results:              Map<String, String>?,
    val scrambleScores:       Map<String, Int>? = null,
    val enteredBy:            Map<String, Int>? = null,
    val teamCourseHandicap:   Int? = null,
    val memberNames:          List<GlsScrambleMemberName>? = null,
    val scoreTimestamps:      Map<String, Map<String, String>>? = null,
    val scrambleScoreTimestamps: Map<String, String>? = null,
    val matchResultTimestamps: Map<String, String>? = null,
    val pickedUpHoles:        Map<String, Map<String, Boolean>>? = null,
    val scramblePickedUpHoles: Map<String, Boolean>? = null
)
