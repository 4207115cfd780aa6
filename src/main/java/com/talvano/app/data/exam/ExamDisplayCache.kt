/*
 * Precomputes KaTeX-ready text for each question and its four options, keyed by question id, with
 * null fields treated as empty strings. If two questions share an id, the later one replaces the
 * earlier.
 */
package com.talvano.app.data.exam

import com.talvano.app.network.model.ExamQuestion
import com.talvano.app.ui.common.McqLatex

object ExamDisplayCache {
    fun build(questions: List<ExamQuestion>): Map<Long, QuestionDisplayTexts> = questions.associate { question ->
        question.id to QuestionDisplayTexts(
            questionText = McqLatex.prepareForKatex(question.question_text ?: ""),
            optionA = McqLatex.prepareForKatex(question.option_a ?: ""),
            optionB = McqLatex.prepareForKatex(question.option_b ?: ""),
            optionC = McqLatex.prepareForKatex(question.option_c ?: ""),
            optionD = McqLatex.prepareForKatex(question.option_d ?: ""),
        )
    }
}
