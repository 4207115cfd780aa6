/*
 * Turns the repository's exams call into an object invoked like a function.
 */
package com.talvano.app.ui.student

import com.talvano.app.network.model.ExamSummary
import kotlinx.coroutines.CoroutineScope

class RequestDummyExamsFetch(private val viewModel: StudentPortalViewModel) {

            /**
             * Returns the repository's Result unchanged, success or failure alike.
             */
            suspend operator fun invoke(scope: CoroutineScope): Result<List<ExamSummary>> = viewModel.repo.myExams()
        }
