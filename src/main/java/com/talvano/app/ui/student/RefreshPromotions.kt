package com.talvano.app.ui.student

/**
 * Suspending extension that forwards to refreshPromotionsOnly and must be called from a coroutine.
 */
suspend fun StudentPortalViewModel.refreshPromotions() {
    refreshPromotionsOnly()
}
