/*
 * Pure helpers for an exam session: an answer map from question id to option letter A–D, and a
 * clamped question cursor. mergeAnswer records choices as the user answers, and
 * filterAnswersForSubmit strips unknown ids and invalid letters before sending. Throughout, an
 * empty validQuestionIds set turns id filtering off.
 */
package com.talvano.app.data.exam

object ExamSessionLogic {
    val VALID_OPTIONS = setOf("A", "B", "C", "D")

    fun normalizeOption(raw: String): String? {
        // Trims and uppercases, so " b " becomes "B"; any other value gives null.
        val upper = raw.trim().uppercase()
        return upper.takeIf { it in VALID_OPTIONS }
    }

    /** Stores the normalized option for a known question; otherwise returns [answers] unchanged. */
    fun mergeAnswer(
        answers: Map<Long, String>,
        questionId: Long,
        option: String,
        validQuestionIds: Set<Long>,
    ): Map<Long, String> {
        if (validQuestionIds.isNotEmpty() && questionId !in validQuestionIds) {
            return answers
        }
        // An invalid option keeps any earlier answer for that question.
        val normalized = normalizeOption(option) ?: return answers
        return answers + (questionId to normalized)
    }

    fun filterValidAnswers(
        answers: Map<Long, String>,
        validQuestionIds: Set<Long>,
    ): Map<Long, String> {
        if (validQuestionIds.isEmpty()) return answers
        return answers.filterKeys { it in validQuestionIds }
    }

    fun filterAnswersForSubmit(
        answers: Map<Long, String>,
        validQuestionIds: Set<Long>,
    ): Map<Long, String> =
        filterValidAnswers(answers, validQuestionIds)
            .mapNotNull { (qid, opt) ->
                normalizeOption(opt)?.let { qid to it }
            }
            .toMap()

    fun coerceQuestionIndex(index: Int, questionCount: Int): Int {
        if (questionCount <= 0) return 0
        // For example, index 7 with 5 questions gives 4, and -2 gives 0.
        return index.coerceIn(0, questionCount - 1)
    }

    /** Advance one step when not on last question. */
    fun autoAdvanceIndex(currentIndex: Int, questionCount: Int): Int {
        if (questionCount <= 0) return 0
        val safe = coerceQuestionIndex(currentIndex, questionCount)
        // On the last question the index stays, e.g. index 4 with 5 questions remains 4.
        return if (safe < questionCount - 1) safe + 1 else safe
    }

    fun draftMatchesPaper(
        draftQuestionIds: List<Long>,
        paperQuestionIds: List<Long>,
    ): Boolean =
        draftQuestionIds.size == paperQuestionIds.size &&
            draftQuestionIds.toSet() == paperQuestionIds.toSet()
}
