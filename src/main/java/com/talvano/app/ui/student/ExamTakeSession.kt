/*
 * Keeps one exam attempt's chosen answers and current question index in Compose state, so readers
 * recompose on change.
 */
package com.talvano.app.ui.student

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class ExamTakeSession {
    var selectedAnswers by mutableStateOf<Map<Long, String>>(emptyMap())
        private set
    var currentQuestion by mutableStateOf(0)
        private set

    fun replaceAnswers(answers: Map<Long, String>) {
        selectedAnswers = answers
    }

    fun setAnswer(questionId: Long, option: String) {
        // Assigns a new map, so the state sees a change; a repeated questionId overwrites its
        // earlier option.
        selectedAnswers = selectedAnswers + (questionId to option)
    }

    fun goToQuestion(index: Int) {
        // Negative indices become 0; no upper bound is enforced here.
        currentQuestion = index.coerceAtLeast(0)
    }

    fun clear() {
        selectedAnswers = emptyMap()
        currentQuestion = 0
    }
}
