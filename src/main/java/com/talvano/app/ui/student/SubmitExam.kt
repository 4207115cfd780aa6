/*
 * Suspends while the view model submits the current exam.
 */
package com.talvano.app.ui.student

suspend fun submitExam(model: StudentPortalViewModel) {
    model.submitCurrentExam()
}
