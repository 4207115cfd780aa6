/*
 * Delegates to the view model's repo.myResults() and returns its Result of exam results unchanged.
 */
package com.talvano.app.ui.student

import com.talvano.app.network.model.ExamResultPayload

internal suspend fun StudentPortalViewModel.loadMyResults(): Result<List<ExamResultPayload>> =
    repo.myResults()
