/*
 * Renders the admin reports area: a side drawer, a top bar, a bottom bar and the reports screen,
 * all driven by one AdminPortalViewModel created for the current auth token. Drawer items and the
 * bottom bar call navigate on the view model, the reports screen calls setPeriod and refresh, and
 * the chosen destination sets both the top-bar title and the highlighted drawer item. Any error
 * message on the state appears as a toast and is cleared after five seconds. Logging out from the
 * drawer or the top bar only opens a confirmation dialog, and onLogout runs only when the user
 * confirms.
 */
package com.talvano.app.ui.admin

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.lifecycle.viewmodel.compose.viewModel
import com.talvano.app.data.UserRoles
import com.talvano.app.ui.common.ErrorToastPopup
import com.talvano.app.ui.common.displayTitleCase
import com.talvano.app.ui.common.uiTitleWords
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Every value shown depends on the parameters and on portal.uiState, and isOnline is only read
 * here, never checked for or changed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminArea(
    authToken: String,
    adminName: String,
    userRole: String,
    onLogout: () -> Unit,
    isOnline: Boolean,
    modifier: Modifier = Modifier
) {
    // The key includes the token, so within one ViewModelStoreOwner each token gets its own view
    // model; the factory is used only when no view model exists yet for that key, so a new token
    // after re-login never reuses one built with an older token.
    val portal: AdminPortalViewModel = viewModel(
        key = "admin-$authToken",
        factory = AdminPortalViewModelFactory(authToken)
    )
    val state = portal.uiState
    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    // rememberSaveable keeps the logout dialog open when the activity is recreated, for example on
    // rotation, which plain remember would lose.
    var showLogoutConfirm by rememberSaveable { mutableStateOf(false) }
    // The display label, not the raw role string, is what the drawer and the reports screen both
    // show.
    val roleLabel = UserRoles.displayLabel(userRole)
    // This when has no else branch, so adding an AdminPortalDestination constant stops compilation
    // until a title is added here and a label is added in the drawer list.
    val title = when (state.destination) {
        AdminPortalDestination.Overview -> uiTitleWords("Admin overview")
        AdminPortalDestination.Payments -> uiTitleWords("Payments report")
        AdminPortalDestination.Registrations -> uiTitleWords("Registrations report")
        AdminPortalDestination.Activity -> uiTitleWords("Activity report")
        AdminPortalDestination.Tests -> uiTitleWords("Tests report")
        AdminPortalDestination.Accuracy -> uiTitleWords("Accuracy report")
        AdminPortalDestination.Risk -> uiTitleWords("Risk report")
        AdminPortalDestination.TopStudents -> uiTitleWords("Top students")
    }

    // Back is intercepted only while the drawer is open, where it closes the drawer; with the
    // drawer closed, back goes on to outer handlers as usual.
    BackHandler(enabled = drawerState.isOpen) { scope.launch { drawerState.close() } }

    // Auto-clear error toast after 5 seconds
    LaunchedEffect(state.errorMessage) {
        // With no message the effect does nothing. A new message changes the key, which cancels
        // the running timer and starts a fresh five-second one.
        val msg = state.errorMessage ?: return@LaunchedEffect
        delay(5_000L)
        // The state is read again after the wait rather than using the captured value, so only the
        // message this timer began with is cleared. If it was replaced in the meantime, the newer
        // message is left for its own timer.
        if (portal.uiState.errorMessage == msg) portal.clearError()
    }

    // ── Side drawer ───────────────────────────────────────────────────────
    ModalNavigationDrawer(
        drawerState = drawerState,
        modifier = modifier,
        drawerContent = {
            ModalDrawerSheet {
                // A blank or whitespace-only admin name falls back to "Admin" before title-casing.
                Text(
                    adminName.ifBlank { "Admin" }.displayTitleCase(),
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 20.dp),
                    fontWeight = FontWeight.Bold,
                    fontSize = 18.sp
                )
                Text(
                    text = roleLabel,
                    fontSize = 13.sp,
                    color = Color(0xFF64748B),
                    modifier = Modifier.padding(horizontal = 16.dp)
                )
                Text(
                    text = uiTitleWords("Reports"),
                    fontSize = 12.sp,
                    color = Color(0xFF64748B),
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(start = 16.dp, top = 20.dp, bottom = 8.dp)
                )
                // Items follow the order in which the enum constants are declared, and the item
                // for the current destination is shown as selected.
                AdminPortalDestination.entries.forEach { destination ->
                    NavigationDrawerItem(
                        label = {
                            Text(
                                when (destination) {
                                    AdminPortalDestination.Overview -> uiTitleWords("Overview")
                                    AdminPortalDestination.Payments -> uiTitleWords("Payments")
                                    AdminPortalDestination.Registrations -> uiTitleWords("Registrations")
                                    AdminPortalDestination.Activity -> uiTitleWords("Activity")
                                    AdminPortalDestination.Tests -> uiTitleWords("Tests")
                                    AdminPortalDestination.Accuracy -> uiTitleWords("Accuracy")
                                    AdminPortalDestination.Risk -> uiTitleWords("Risk")
                                    AdminPortalDestination.TopStudents -> uiTitleWords("Top students")
                                }
                            )
                        },
                        selected = state.destination == destination,
                        onClick = {
                            portal.navigate(destination)
                            scope.launch { drawerState.close() }
                        },
                        modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding)
                    )
                }
                // The logout item is never shown as selected. It closes the drawer and opens the
                // same confirmation as the top-bar button, without logging out directly.
                NavigationDrawerItem(
                    label = { Text("Logout") },
                    selected = false,
                    icon = { Icon(Icons.Filled.Logout, contentDescription = null) },
                    onClick = {
                        scope.launch { drawerState.close() }
                        showLogoutConfirm = true
                    },
                    modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding)
                )
            }
        }
    ) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Column(verticalArrangement = Arrangement.Top) {
                            Text(title, fontWeight = FontWeight.Bold)
                            // The offline subtitle and the WifiOff icon both depend only on the
                            // isOnline parameter, so they update only when the caller passes a new
                            // value.
                            if (!isOnline) {
                                Text(
                                    text = "Offline — pull to retry when connected",
                                    color = Color(0xFFFBBF24),
                                    fontSize = 11.sp
                                )
                            }
                        }
                    },
                    navigationIcon = {
                        IconButton(onClick = { scope.launch { drawerState.open() } }) {
                            Icon(Icons.Filled.Menu, contentDescription = "Open menu")
                        }
                    },
                    actions = {
                        if (!isOnline) {
                            Icon(
                                Icons.Filled.WifiOff,
                                contentDescription = "Offline",
                                tint = Color(0xFFFBBF24),
                                modifier = Modifier.padding(end = 8.dp)
                            )
                        }
                        IconButton(
                            onClick = { showLogoutConfirm = true },
                            colors = IconButtonDefaults.iconButtonColors(contentColor = Color.White)
                        ) {
                            Icon(Icons.Filled.Logout, contentDescription = "Logout")
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = Color(0xFF1E3A8A),
                        titleContentColor = Color.White,
                        navigationIconContentColor = Color.White,
                        actionIconContentColor = Color.White
                    )
                )
            },
            bottomBar = {
                AdminPortalBottomBar(state.destination, portal::navigate)
            }
        ) { padding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .background(
                        Brush.verticalGradient(
                            listOf(Color(0xFF0F172A), Color(0xFF1E293B), Color(0xFF0F172A))
                        )
                    )
            ) {
                // Period changes and refreshes go straight to the view model. The refresh here
                // always passes force = true, so a user-requested refresh is never skipped.
                AdminReportsScreen(
                    uiState = state,
                    userName = adminName,
                    userRole = roleLabel,
                    onPeriodChange = portal::setPeriod,
                    onRefresh = { portal.refresh(force = true) },
                    modifier = Modifier.fillMaxSize()
                )

                // The toast is placed after the reports screen in the same Box and given zIndex 9,
                // so it is drawn over the reports at the bottom centre while a message exists.
                state.errorMessage?.let { message ->
                    ErrorToastPopup(
                        message = message,
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .padding(16.dp)
                            .zIndex(9f)
                    )
                }
            }
        }
    }

    // The dialog sits outside the drawer, so it appears above both the drawer and the scaffold,
    // whichever one opened it.
    if (showLogoutConfirm) {
        // Dismissing or cancelling only hides the dialog. Confirming clears the flag before
        // calling onLogout, so the dialog does not reopen if the caller keeps this screen in
        // composition.
        AlertDialog(
            onDismissRequest = { showLogoutConfirm = false },
            confirmButton = {
                TextButton(onClick = {
                    showLogoutConfirm = false
                    onLogout()
                }) {
                    Text("Logout")
                }
            },
            dismissButton = {
                TextButton(onClick = { showLogoutConfirm = false }) { Text("Cancel") }
            },
            title = { Text("Logout App") },
            text = { Text("Are you sure, you want to logout from the app?") }
        )
    }
}
