/*
 * Builds a Long-keyed map of question display texts from a review payload by passing only its
 * questions to ExamDisplayCache.build.
 */
package com.talvano.app.ui.student

import com.talvano.app.data.exam.ExamDisplayCache
import com.talvano.app.data.exam.QuestionDisplayTexts
import com.talvano.app.network.model.ExamDetailPayload

internal fun buildReviewDisplayCache(reviewPayload: ExamDetailPayload): Map<Long, QuestionDisplayTexts> =
    ExamDisplayCache.build(reviewPayload.questions)
