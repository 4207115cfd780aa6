/*
 * Fetches exam series rows from the repository as a Result holding a ShopListResult.
 */
package com.talvano.app.ui.student

import com.talvano.app.network.model.ExamSeriesRow
import com.talvano.app.network.model.ShopListResult

internal suspend fun StudentPortalViewModel.loadSeries(): Result<ShopListResult<ExamSeriesRow>> =
    repo.myExamSeries()
