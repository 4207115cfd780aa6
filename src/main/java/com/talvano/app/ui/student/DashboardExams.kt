/*
 * Returns the repository's Result of exam summaries for the dashboard unchanged, without touching
 * the UI state.
 */
package com.talvano.app.ui.student

import com.talvano.app.network.model.ExamSummary

suspend fun StudentPortalViewModel.fetchDashboardExams(): Result<List<ExamSummary>> =
    repo.myExams()
