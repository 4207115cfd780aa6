/*
 * Turns the repository's exams call into an object invoked like a function.
 */
package com.talvano.app.ui.student

import com.talvano.app.network.model.ExamSummary
import kotlinx.coroutines.CoroutineScope

class ReloadVisibleTabExamsFetch(private val viewModel: StudentPortalViewModel) {

        /**
         * Hands back the repository's Result unchanged.
         */
        suspend operator fun invoke(scope: CoroutineScope): Result<List<ExamSummary>> = viewModel.repo.myExams()
    }
