/*
 * Holds one exam question with up to four lettered options, each carrying text, an image URL or
 * both, plus an optional passage, diagram description and correct answer. Option lookups accept
 * the letter in any case, so "b" and "B" reach the same fields, and any other key yields null.
 */
package com.talvano.app.network.model

data class ExamQuestion(
    val id: Long,
    val question_text: String? = null,
    val passage_text: String? = null,
    val passage_group_key: String? = null,
    val diagram_description: String? = null,
    val match_pair: MatchPairStem? = null,
    val question_image_url: String? = null,
    val option_a: String? = null,
    val option_b: String? = null,
    val option_c: String? = null,
    val option_d: String? = null,
    val option_a_image_url: String? = null,
    val option_b_image_url: String? = null,
    val option_c_image_url: String? = null,
    val option_d_image_url: String? = null,
    val correct_option: String? = null,
    val answer_explanation: String? = null,
) {
    fun optionText(key: String): String? = when (key.uppercase()) {
        "A" -> option_a
        "B" -> option_b
        "C" -> option_c
        "D" -> option_d
        else -> null
    }

    /**
     * A blank image URL is turned into null here, so callers only need to check for null to detect
     * a missing image.
     */
    fun optionImageUrl(key: String): String? = when (key.uppercase()) {
        "A" -> option_a_image_url
        "B" -> option_b_image_url
        "C" -> option_c_image_url
        "D" -> option_d_image_url
        else -> null
    }?.takeIf { it.isNotBlank() }

    /**
     * An option counts as present if its image URL or its text is non-blank; key "E" is never
     * present.
     */
    fun optionIsPresent(key: String): Boolean =
        !optionImageUrl(key).isNullOrBlank() || !optionText(key).isNullOrBlank()

    // A blank description or a "no diagram" placeholder counts as no diagram.
    val diagramSpec: String?
        get() = diagram_description?.trim()?.takeIf {
            it.isNotEmpty() && !it.matches(Regex("^no diagram\\.?$", RegexOption.IGNORE_CASE))
        }

    val hasPassage: Boolean get() = !passage_text.isNullOrBlank()
}
