package com.talvano.app.ui.student

import androidx.compose.material3.DrawerState

/**
 * Suspends until the close animation finishes, so call it from a coroutine scope.
 */
suspend fun closeStudentDrawer19(drawerState: DrawerState) {
    drawerState.close()
}
