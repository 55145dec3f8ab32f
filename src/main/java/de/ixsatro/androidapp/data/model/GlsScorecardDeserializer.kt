/*
 * Implements Gson's JsonDeserializer to build a GlsScorecard from a JSON object by hand. The
 * "format" string is read first, and its membership in GLS_TEAM_SCORE_FORMATS decides how scores,
 * score_timestamps and picked_up_holes are parsed: as flat maps or as maps of maps. Exactly one of
 * the two trios of fields is filled and the other is left null. Every other field is read the same
 * way for any format, with nested types handed back to the Gson context. Optional keys become null
 * when absent, and two counts fall back to defaults.
 */
package de.ixsatro.androidapp.data.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class GlsScorecardDeserializer : JsonDeserializer<GlsScorecard> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): GlsScorecard {
        // Gson throws here if the payload is not a JSON object, so the whole scorecard fails
        // instead of being partly parsed.
        val obj = json.asJsonObject
        // A missing format key yields an empty string, which then goes through the same
        // team-format membership test as any other value.
        val format = obj.get("format")?.asString ?: ""

        // Anonymous TypeToken subclasses keep the generic arguments that type erasure would drop,
        // so Gson knows the element types of the nested maps and lists.
        val intMapType = object : TypeToken<Map<String, Map<String, Int>>>() {}.type
        val intSingleMapType = object : TypeToken<Map<String, Int>>() {}.type
        val enteredByMapType = object : TypeToken<Map<String, Int>>() {}.type
        val memberNameListType = object : TypeToken<List<GlsScrambleMemberName>>() {}.type
        val stringMapOfMapType = object : TypeToken<Map<String, Map<String, String>>>() {}.type
        val stringSingleMapType = object : TypeToken<Map<String, String>>() {}.type

        // These are declared without initializers, so Kotlin requires each branch below to assign
        // all six; a new score field must be set in both the team path and the non-team path.
        val scoresMap: Map<String, Map<String, Int>>?
        val pickedUpMap: Map<String, Map<String, Boolean>>?
        val scoreTimestampsMap: Map<String, Map<String, String>>?
        val scoresFlat: Map<String, Int>?
        val flatTimestamps: Map<String, String>?
        val flatPickedUp: Map<String, Boolean>?
        // Team formats send flat maps, all other formats send nested ones
        if (format in GLS_TEAM_SCORE_FORMATS) {
            scoresFlat = obj.get("scores")?.let { context.deserialize<Map<String, Int>>(it, intSingleMapType) }
            flatTimestamps = obj.get("score_timestamps")?.let { context.deserialize<Map<String, String>>(it, stringSingleMapType) }
            flatPickedUp = obj.get("picked_up_holes")?.let { context.deserialize<Map<String, Boolean>>(it, object : TypeToken<Map<String, Boolean>>() {}.type) }
            // The nested trio stays null here, so code reading a team scorecard must use
            // scrambleScores, scrambleScoreTimestamps and scramblePickedUpHoles.
            scoresMap = null
            pickedUpMap = null
            scoreTimestampsMap = null
        } else {
            scoresMap = obj.get("scores")?.let { context.deserialize<Map<String, Map<String, Int>>>(it, intMapType) }
            scoreTimestampsMap = obj.get("score_timestamps")?.let { context.deserialize<Map<String, Map<String, String>>>(it, stringMapOfMapType) }
            pickedUpMap = obj.get("picked_up_holes")?.let { context.deserialize<Map<String, Map<String, Boolean>>>(it, object : TypeToken<Map<String, Map<String, Boolean>>>() {}.type) }
            scoresFlat = null
            flatTimestamps = null
            flatPickedUp = null
        }

        return GlsScorecard(
            format = format,
            tournament = context.deserialize(obj.get("tournament"), GlsTournamentBrief::class.java),
            group = context.deserialize(obj.get("group"), GlsGroupBrief::class.java),
            totalHoles = obj.get("total_holes")?.asInt ?: 18,
            firstHoleNumber = obj.get("first_hole_number")?.asInt ?: 1,
            holes = context.deserialize(obj.get("holes"), object : TypeToken<Map<String, GlsHoleInfo>>() {}.type),
            holeDeadlines = obj.get("hole_deadlines")?.let {
                context.deserialize<Map<String, String>>(it, object : TypeToken<Map<String, String>>() {}.type)
            },
            completedHoles = obj.get("completed_holes")?.let {
                context.deserialize<List<Int>>(it, object : TypeToken<List<Int>>() {}.type)
            },
            myPlayerId = obj.get("my_player_id")?.takeIf { !it.isJsonNull }?.asInt,
            members = obj.get("members")?.let {
                context.deserialize<List<GlsGroupMember>>(it, object : TypeToken<List<GlsGroupMember>>() {}.type)
            },
            scores = scoresMap,
            pickedUpHoles = pickedUpMap,
            scoreTimestamps = scoreTimestampsMap,
            sideAName = obj.get("side_a_name")?.takeIf { !it.isJsonNull }?.asString,
            sideBName = obj.get("side_b_name")?.takeIf { !it.isJsonNull }?.asString,
            results = obj.get("results")?.let {
                context.deserialize<Map<String, String>>(it, object : TypeToken<Map<String, String>>() {}.type)
            },
            scrambleScores = scoresFlat,
            enteredBy = obj.get("entered_by")?.let { context.deserialize<Map<String, Int>>(it, enteredByMapType) },
            teamCourseHandicap = obj.get("team_course_handicap")?.takeIf { !it.isJsonNull }?.asInt,
            memberNames = obj.get("member_names")?.let { context.deserialize<List<GlsScrambleMemberName>>(it, memberNameListType) },
            scrambleScoreTimestamps = flatTimestamps,
            matchResultTimestamps = obj.get("match_result_timestamps")?.let {
                context.deserialize<Map<String, String>>(it, stringSingleMapType)
            },
            scramblePickedUpHoles = flatPickedUp,
        )
    }
}
