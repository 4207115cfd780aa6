package com.talvano.app.ui.student

import androidx.compose.material3.DrawerState

/**
 * Callers resume only after the drawer has finished animating shut.
 */
suspend fun closeStudentDrawer21(drawerState: DrawerState) {
    drawerState.close()
}
