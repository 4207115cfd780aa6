package com.talvano.app.ui.student

import androidx.compose.material3.DrawerState

/**
 * Code placed after this call runs once the drawer is fully closed.
 */
suspend fun closeStudentDrawer3(drawerState: DrawerState) {
    drawerState.close()
}
