package com.talvano.app.ui.student

import androidx.compose.material3.DrawerState

/**
 * Must run inside a coroutine, such as one launched from rememberCoroutineScope.
 */
suspend fun closeStudentDrawer2(drawerState: DrawerState) {
    drawerState.close()
}
