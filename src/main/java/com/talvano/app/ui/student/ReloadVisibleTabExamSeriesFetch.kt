/*
 * Turns the repository's exam series call into an object invoked like a function.
 */
package com.talvano.app.ui.student

import com.talvano.app.network.model.ExamSeriesRow
import com.talvano.app.network.model.ShopListResult
import kotlinx.coroutines.CoroutineScope

class ReloadVisibleTabExamSeriesFetch(private val viewModel: StudentPortalViewModel) {

        /**
         * Returns the repository's Result unchanged, leaving failure handling to the caller.
         */
        suspend operator fun invoke(scope: CoroutineScope): Result<ShopListResult<ExamSeriesRow>> =
            viewModel.repo.myExamSeries()
    }
