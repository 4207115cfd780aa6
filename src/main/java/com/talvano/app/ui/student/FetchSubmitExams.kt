/*
 * Gets the exam list for exam submission, again from repo.myExams().
 */
package com.talvano.app.ui.student

import com.talvano.app.network.model.ExamSummary

suspend fun StudentPortalViewModel.fetchSubmitExams(): Result<List<ExamSummary>> =
    repo.myExams()
