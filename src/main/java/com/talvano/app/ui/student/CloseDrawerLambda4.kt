package com.talvano.app.ui.student

import androidx.compose.material3.DrawerState

/**
 * Suspends until the drawer is fully closed or its animation is cancelled.
 */
internal suspend fun closeDrawerLambda4(drawerState: DrawerState) {
    drawerState.close()
}
