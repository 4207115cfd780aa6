package com.talvano.app.ui.student

import androidx.compose.material3.DrawerState

/**
 * Cancelling the calling coroutine also stops the close animation midway.
 */
suspend fun closeStudentDrawer5(drawerState: DrawerState) {
    drawerState.close()
}
