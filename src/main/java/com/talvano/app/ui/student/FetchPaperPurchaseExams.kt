/*
 * Gets the exam list for paper purchase, also from repo.myExams().
 */
package com.talvano.app.ui.student

import com.talvano.app.network.model.ExamSummary

suspend fun StudentPortalViewModel.fetchPaperPurchaseExams(): Result<List<ExamSummary>> =
    repo.myExams()
