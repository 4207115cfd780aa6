/*
 * Suspends while the view model saves the profile draft to the server.
 */
package com.talvano.app.ui.student

suspend fun saveProfileDraft(model: StudentPortalViewModel) {
    model.saveProfileDraftToServer()
}
