package com.talvano.app.ui.student

import androidx.compose.material3.DrawerState

/**
 * Returns only after the drawer settles closed or the animation is cancelled.
 */
suspend fun closeStudentDrawer20(drawerState: DrawerState) {
    drawerState.close()
}
