/*
 * Suspends while the given view model runs refreshDashboardSnapshot, so callers need a coroutine.
 */
package com.talvano.app.ui.student

internal suspend fun refreshDashboard(portal: StudentPortalViewModel) {
    portal.refreshDashboardSnapshot()
}
