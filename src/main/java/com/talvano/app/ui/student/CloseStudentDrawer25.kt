package com.talvano.app.ui.student

import androidx.compose.material3.DrawerState

/**
 * Launch this from a click handler's coroutine scope, not during composition.
 */
suspend fun closeStudentDrawer25(drawerState: DrawerState) {
    drawerState.close()
}
