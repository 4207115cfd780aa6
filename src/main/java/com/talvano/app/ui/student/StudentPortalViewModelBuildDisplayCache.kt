/*
 * Builds the question display-text map for an exam detail payload, keyed by Long.
 */
package com.talvano.app.ui.student

import com.talvano.app.data.exam.ExamDisplayCache
import com.talvano.app.data.exam.QuestionDisplayTexts
import com.talvano.app.network.model.ExamDetailPayload

internal fun buildDisplayCache(payload: ExamDetailPayload): Map<Long, QuestionDisplayTexts> =
    ExamDisplayCache.build(payload.questions)
