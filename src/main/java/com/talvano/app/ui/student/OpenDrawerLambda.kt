package com.talvano.app.ui.student

import androidx.compose.material3.DrawerState

/**
 * Suspends until the drawer is fully open, so it needs a coroutine scope.
 */
internal suspend fun openDrawerLambda(drawerState: DrawerState) {
    drawerState.open()
}
