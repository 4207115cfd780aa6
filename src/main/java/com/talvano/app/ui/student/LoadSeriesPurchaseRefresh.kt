/*
 * Fetches exams, exam series, complete paper and payments concurrently through the view model's
 * repository and packs the four results into one SeriesPurchaseRefresh.
 */
package com.talvano.app.ui.student

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.loadSeriesPurchaseRefresh(
    viewModel: StudentPortalViewModel,
): SeriesPurchaseRefresh {
    val e = async { viewModel.repo.myExams() }
    val s = async { viewModel.repo.myExamSeries() }
    val cp = async { viewModel.repo.myCompletePaper() }
    val p = async { viewModel.repo.myPayments() }
    // All four requests start before the first await, so their waits overlap.
    return SeriesPurchaseRefresh(
        exams = e.await(),
        series = s.await(),
        completePaper = cp.await(),
        payments = p.await(),
    )
}
