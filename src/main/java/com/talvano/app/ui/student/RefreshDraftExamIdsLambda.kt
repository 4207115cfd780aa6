package com.talvano.app.ui.student

/**
 * Ordinary non-suspending call that asks the given view model to refreshDraftExamIds.
 */
internal fun refreshDraftExamIdsLambda(portal: StudentPortalViewModel) {
    portal.refreshDraftExamIds()
}
