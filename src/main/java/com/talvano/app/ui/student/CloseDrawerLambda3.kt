package com.talvano.app.ui.student

import androidx.compose.material3.DrawerState

/**
 * close() suspends and throws CancellationException if its animation is interrupted.
 */
internal suspend fun closeDrawerLambda3(drawerState: DrawerState) {
    drawerState.close()
}
