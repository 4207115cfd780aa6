/*
 * Passes the result of repo.myExams() through unchanged; because it suspends, it must be called
 * from a coroutine.
 */
package com.talvano.app.ui.student

suspend fun StudentPortalViewModel.fetchExams() = repo.myExams()
