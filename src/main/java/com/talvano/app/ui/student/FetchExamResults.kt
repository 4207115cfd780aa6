/*
 * Returns the repository's Result holding the list of exam results, leaving the UI state
 * untouched.
 */
package com.talvano.app.ui.student

import com.talvano.app.network.model.ExamResultPayload

suspend fun StudentPortalViewModel.fetchExamResults(): Result<List<ExamResultPayload>> =
    repo.myResults()
