package com.talvano.app.ui.student

/**
 * Suspending extension that forwards the given period unchanged to refreshPerformanceReportOnly.
 */
suspend fun StudentPortalViewModel.refreshPerformanceReportForPeriod(period: String) {
    refreshPerformanceReportOnly(period)
}
