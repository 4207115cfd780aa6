/*
 * Fetches the exam summary list from the repository, wrapped in a Result.
 */
package com.talvano.app.ui.student

import com.talvano.app.network.model.ExamSummary

internal suspend fun StudentPortalViewModel.loadExams(): Result<List<ExamSummary>> = repo.myExams()
