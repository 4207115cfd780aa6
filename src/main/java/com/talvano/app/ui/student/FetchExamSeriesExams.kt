/*
 * Gets the exam list for exam series purchase from repo.myExams().
 */
package com.talvano.app.ui.student

import com.talvano.app.network.model.ExamSummary

suspend fun StudentPortalViewModel.fetchExamSeriesExams(): Result<List<ExamSummary>> =
    repo.myExams()
