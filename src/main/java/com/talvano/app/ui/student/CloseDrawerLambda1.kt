package com.talvano.app.ui.student

import androidx.compose.material3.DrawerState

/**
 * Suspends until the close animation finishes, so call it from a coroutine.
 */
internal suspend fun closeDrawerLambda1(drawerState: DrawerState) {
    drawerState.close()
}
