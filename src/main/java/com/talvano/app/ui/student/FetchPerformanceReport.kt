package com.talvano.app.ui.student

import com.talvano.app.network.model.PerformanceReportPayload

/** Loads the performance report for the period currently selected in the UI state. */
suspend fun StudentPortalViewModel.fetchPerformanceReport(): Result<PerformanceReportPayload> =
    repo.myAnalyticsReport(uiState.performanceReportPeriod)
