package com.talvano.app.network.model

/**
 * A null side counts as zero items, so a stem lacking either side is never renderable.
 */
data class MatchPairStem(
    val prompt: String? = null,
    val left_title: String? = null,
    val right_title: String? = null,
    val left: List<MatchPairItem>? = null,
    val right: List<MatchPairItem>? = null,
) {
    /** Needs at least two items on each side. */
    fun isRenderable(): Boolean =
        (left?.size ?: 0) >= 2 && (right?.size ?: 0) >= 2
}
