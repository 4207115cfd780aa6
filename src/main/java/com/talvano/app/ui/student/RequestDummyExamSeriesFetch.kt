/*
 * Turns the repository's exam series call into an object invoked like a function, reached through
 * the given view model.
 */
package com.talvano.app.ui.student

import com.talvano.app.network.model.ExamSeriesRow
import com.talvano.app.network.model.ShopListResult
import kotlinx.coroutines.CoroutineScope

class RequestDummyExamSeriesFetch(private val viewModel: StudentPortalViewModel) {

            /**
             * The Result comes back from the repository unchanged.
             */
            suspend operator fun invoke(scope: CoroutineScope): Result<ShopListResult<ExamSeriesRow>> = viewModel.repo.myExamSeries()
        }
