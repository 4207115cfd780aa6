/*
 * Passes the exam series request to the repository and returns its Result, which wraps a
 * ShopListResult of rows, unchanged.
 */
package com.talvano.app.ui.student

import com.talvano.app.network.model.ExamSeriesRow
import com.talvano.app.network.model.ShopListResult

suspend fun StudentPortalViewModel.fetchDashboardExamSeries(): Result<ShopListResult<ExamSeriesRow>> =
    repo.myExamSeries()
