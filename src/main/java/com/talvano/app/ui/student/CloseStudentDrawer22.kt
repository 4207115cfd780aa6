package com.talvano.app.ui.student

import androidx.compose.material3.DrawerState

/**
 * Calling this directly from composition will not compile, because it suspends.
 */
suspend fun closeStudentDrawer22(drawerState: DrawerState) {
    drawerState.close()
}
