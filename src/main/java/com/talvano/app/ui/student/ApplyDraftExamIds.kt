/*
 * Replaces only the draft exam id set in the UI state, keeping every other field.
 */
package com.talvano.app.ui.student

fun StudentPortalViewModel.applyDraftExamIds(ids: Set<Long>) {
    uiState = uiState.copy(draftExamIds = ids)
}
