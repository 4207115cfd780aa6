/*
 * Fetches exam summaries again with the same repository call as loadExams.
 */
package com.talvano.app.ui.student

import com.talvano.app.network.model.ExamSummary

internal suspend fun StudentPortalViewModel.reloadExams(): Result<List<ExamSummary>> = repo.myExams()
