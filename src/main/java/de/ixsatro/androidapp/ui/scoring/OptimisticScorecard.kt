package de.ixsatro.androidapp.ui.scoring

import de.ixsatro.androidapp.data.model.GlsScorecard

/**
 * The hole to open first: the first hole without a complete score, counted in playing order from
 * [startHole] round to [startHole] - 1 (a shotgun start on hole 10 plays 10..18, then 1..9).
 * When every hole is complete the start hole is returned.
 */
internal fun computeNextIncompleteHole(startHole: Int, totalHoles: Int, completed: Set<Int>): Int {
    if (totalHoles < 1) return 1
    val start = startHole.coerceIn(1, totalHoles)
    for (i in 0 until totalHoles) {
        val hole = (start - 1 + i) % totalHoles + 1
        if (hole !in completed) return hole
    }
    return start
}

// The scorecard maps are keyed by strings: "<playerId>" -> "<hole>" for individual formats,
// "<hole>" for team formats and match results. Each function returns a copy with one value changed.

internal fun applyOptimisticScore(sc: GlsScorecard, hole: Int, playerId: Int, strokes: Int, isPickedUp: Boolean): GlsScorecard {
    val p = playerId.toString()
    val h = hole.toString()
    val scores = sc.scores.orEmpty().toMutableMap()
    scores[p] = scores[p].orEmpty() + (h to strokes)
    val pickedUp = sc.pickedUpHoles.orEmpty().toMutableMap()
    pickedUp[p] = if (isPickedUp) pickedUp[p].orEmpty() + (h to true) else pickedUp[p].orEmpty() - h
    return sc.copy(scores = scores, pickedUpHoles = pickedUp)
}

internal fun applyOptimisticScoreClear(sc: GlsScorecard, hole: Int, playerId: Int): GlsScorecard {
    val p = playerId.toString()
    val h = hole.toString()
    val scores = sc.scores.orEmpty().toMutableMap()
    scores[p] = scores[p].orEmpty() - h
    val pickedUp = sc.pickedUpHoles.orEmpty().toMutableMap()
    pickedUp[p] = pickedUp[p].orEmpty() - h
    return sc.copy(scores = scores, pickedUpHoles = pickedUp)
}

/** A null [result] removes the hole's result. */
internal fun applyOptimisticMatchResult(sc: GlsScorecard, hole: Int, result: String?): GlsScorecard {
    val h = hole.toString()
    val results = if (result != null) sc.results.orEmpty() + (h to result) else sc.results.orEmpty() - h
    return sc.copy(results = results)
}

/** [enteredBy] is the id of the player who entered the value; null leaves entered_by as it is. */
internal fun applyOptimisticScrambleScore(sc: GlsScorecard, hole: Int, strokes: Int, enteredBy: Int?, isPickedUp: Boolean): GlsScorecard {
    val h = hole.toString()
    val pickedUp = if (isPickedUp) sc.scramblePickedUpHoles.orEmpty() + (h to true) else sc.scramblePickedUpHoles.orEmpty() - h
    return sc.copy(
        scrambleScores = sc.scrambleScores.orEmpty() + (h to strokes),
        scramblePickedUpHoles = pickedUp,
        enteredBy = if (enteredBy != null) sc.enteredBy.orEmpty() + (h to enteredBy) else sc.enteredBy,
    )
}

internal fun applyOptimisticScrambleScoreClear(sc: GlsScorecard, hole: Int): GlsScorecard {
    val h = hole.toString()
    return sc.copy(
        scrambleScores = sc.scrambleScores.orEmpty() - h,
        scramblePickedUpHoles = sc.scramblePickedUpHoles.orEmpty() - h,
    )
}
