/*
 * Suspending, so it needs a coroutine caller; it passes through the result of repo.myExamSeries()
 * as is.
 */
package com.talvano.app.ui.student

suspend fun StudentPortalViewModel.fetchExamSeries() = repo.myExamSeries()
