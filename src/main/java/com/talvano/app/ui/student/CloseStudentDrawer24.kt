package com.talvano.app.ui.student

import androidx.compose.material3.DrawerState

/**
 * The coroutine stays suspended for the whole close animation, not just its start.
 */
suspend fun closeStudentDrawer24(drawerState: DrawerState) {
    drawerState.close()
}
