package com.talvano.app.ui.student

/**
 * Suspending extension that calls refreshLeaderboardOnly with no period, so it must run in a
 * coroutine.
 */
suspend fun StudentPortalViewModel.refreshLeaderboard() {
    refreshLeaderboardOnly()
}
