/*
 * Option text is looked up by letter case-insensitively, so "c" returns optionC.
 */
package com.talvano.app.data.exam

/** Display strings for a question and its options. */
data class QuestionDisplayTexts(
    val questionText: String = "",
    val optionA: String = "",
    val optionB: String = "",
    val optionC: String = "",
    val optionD: String = "",
) {
    /**
     * Any key other than A–D returns an empty string.
     */
    fun option(key: String): String = when (key.uppercase()) {
        "A" -> optionA
        "B" -> optionB
        "C" -> optionC
        "D" -> optionD
        else -> ""
    }
}
