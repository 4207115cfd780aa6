package com.talvano.app.ui.student

import androidx.compose.material3.DrawerState

/**
 * Suspends until the drawer's close animation ends, so it must run in a coroutine.
 */
suspend fun closeDrawer(drawerState: DrawerState) {
    drawerState.close()
}
