package com.talvano.app.ui.student

import androidx.compose.material3.DrawerState

/**
 * Needs a coroutine scope because close() suspends while the drawer animates.
 */
internal suspend fun closeDrawerLambda2(drawerState: DrawerState) {
    drawerState.close()
}
