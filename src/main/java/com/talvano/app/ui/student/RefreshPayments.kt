package com.talvano.app.ui.student

/**
 * Suspending extension that forwards to refreshPaymentsOnly, so callers need a coroutine scope.
 */
suspend fun StudentPortalViewModel.refreshPayments() {
    refreshPaymentsOnly()
}
