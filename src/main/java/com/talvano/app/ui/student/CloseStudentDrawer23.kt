package com.talvano.app.ui.student

import androidx.compose.material3.DrawerState

/**
 * A newer drawer animation can cancel this one before it completes.
 */
suspend fun closeStudentDrawer23(drawerState: DrawerState) {
    drawerState.close()
}
