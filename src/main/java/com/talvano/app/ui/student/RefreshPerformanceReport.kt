package com.talvano.app.ui.student

/**
 * Suspending extension that calls refreshPerformanceReportOnly without arguments and must be
 * invoked from a coroutine.
 */
suspend fun StudentPortalViewModel.refreshPerformanceReport() {
    refreshPerformanceReportOnly()
}
