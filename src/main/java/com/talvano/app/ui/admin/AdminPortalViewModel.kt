/*
 * Holds the admin reports screen as one immutable state object that Compose observes, and loads it
 * from the repository. A refresh fetches the overview and live data in parallel, then the report
 * for the current destination. Moving to another destination fetches only a report that is still
 * missing. A period change clears the period-based reports and reloads them. Every request
 * compares the period it was sent with against the current one before it writes to the state.
 */
package com.talvano.app.ui.admin

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talvano.app.data.AdminReportsRepository
import com.talvano.app.ui.common.userVisibleMessage
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class AdminPortalViewModel(
    private val repository: AdminReportsRepository,
) : ViewModel() {
    /**
     * Only this class assigns it, and each change replaces the whole object through copy, so
     * observers see one consistent snapshot.
     */
    var uiState by mutableStateOf(AdminPortalUiState())
        private set

    init {
        // Forced, so the first load also fetches the starting destination's report. For Overview
        // that report step does nothing.
        refresh(force = true)
    }

    fun navigate(destination: AdminPortalDestination) {
        // Selecting the current destination again returns here, so any error message stays on
        // screen.
        if (uiState.destination == destination) return
        uiState = uiState.copy(destination = destination, errorMessage = null)
        ensureLoaded(destination)
    }

    fun setPeriod(period: String) {
        if (uiState.period == period) return
        // live is kept because its request takes no period. Clearing the rest makes needsSecondary
        // report them missing.
        uiState = uiState.copy(period = period, overview = null, activity = null, tests = null, accuracy = null, risk = null, topStudents = null, payments = null, registrations = null)
        refresh(force = true)
    }

    fun refresh(force: Boolean = false) {
        viewModelScope.launch {
            val hasContent = uiState.overview != null || uiState.live != null
            // With nothing shown yet (overview and live both null), isLoading becomes true.
            // Otherwise existing content stays visible and isRefreshing is set instead.
            uiState = uiState.copy(isLoading = !hasContent, isRefreshing = hasContent, errorMessage = null)
            val period = uiState.period
            runCatching {
                coroutineScope {
                    val overviewRequest = async { repository.overview(period) }
                    val liveRequest = async { repository.live() }
                    // Both requests are already running before either await. If overview fails,
                    // getOrThrow throws, coroutineScope cancels the live request, and onFailure
                    // sets the error.
                    val overview = overviewRequest.await().getOrThrow()
                    val live = liveRequest.await().getOrThrow()
                    // An overview for a period changed meanwhile is dropped; that change reloads it.
                    if (period == uiState.period) uiState = uiState.copy(overview = overview, live = live)
                    // The destination is read after the overview has arrived, so it is the one
                    // current at that moment. force reloads its report even when it is cached.
                    if (force || needsSecondary(uiState.destination)) loadSecondary(uiState.destination)
                }
            }.onFailure { error ->
                uiState = uiState.copy(errorMessage = error.userVisibleMessage("Could not load admin reports."))
            }
            // Runs after both success and failure, so neither flag stays set.
            uiState = uiState.copy(isLoading = false, isRefreshing = false)
        }
    }

    fun clearError() {
        uiState = uiState.copy(errorMessage = null)
    }

    private fun ensureLoaded(destination: AdminPortalDestination) {
        if (!needsSecondary(destination)) return
        viewModelScope.launch {
            // Sets only isRefreshing, never isLoading, so the content already on screen stays
            // visible during the load.
            uiState = uiState.copy(isRefreshing = true, errorMessage = null)
            runCatching { loadSecondary(destination) }
                .onFailure { error -> uiState = uiState.copy(errorMessage = error.userVisibleMessage("Could not load report.")) }
            uiState = uiState.copy(isRefreshing = false)
        }
    }

    /**
     * Overview's data comes from refresh, so it never needs a report of its own here.
     */
    private fun needsSecondary(destination: AdminPortalDestination): Boolean = when (destination) {
        AdminPortalDestination.Overview -> false
        AdminPortalDestination.Payments -> uiState.payments == null
        AdminPortalDestination.Registrations -> uiState.registrations == null
        AdminPortalDestination.Activity -> uiState.activity == null
        AdminPortalDestination.Tests -> uiState.tests == null
        AdminPortalDestination.Accuracy -> uiState.accuracy == null
        AdminPortalDestination.Risk -> uiState.risk == null
        AdminPortalDestination.TopStudents -> uiState.topStudents == null
    }

    // Each report is copied into the state as it is after the request, not as it was before it, and
    // only while the period it was asked for is still the current one.
    private suspend fun loadSecondary(destination: AdminPortalDestination) {
        // Read before any request suspends, so a period change during the request is detected
        // below.
        val period = uiState.period
        when (destination) {
            AdminPortalDestination.Overview -> Unit
            AdminPortalDestination.Payments -> repository.payments(period).getOrThrow().let { if (period == uiState.period) uiState = uiState.copy(payments = it) }
            AdminPortalDestination.Registrations -> repository.registrations(period).getOrThrow().let { if (period == uiState.period) uiState = uiState.copy(registrations = it) }
            AdminPortalDestination.Activity -> repository.activity(period).getOrThrow().let { if (period == uiState.period) uiState = uiState.copy(activity = it) }
            AdminPortalDestination.Tests -> repository.tests(period).getOrThrow().let { if (period == uiState.period) uiState = uiState.copy(tests = it) }
            AdminPortalDestination.Accuracy -> repository.accuracy(period).getOrThrow().let { if (period == uiState.period) uiState = uiState.copy(accuracy = it) }
            AdminPortalDestination.Risk -> repository.risk(period).getOrThrow().let { if (period == uiState.period) uiState = uiState.copy(risk = it) }
            AdminPortalDestination.TopStudents -> repository.topStudents(period).getOrThrow().let { if (period == uiState.period) uiState = uiState.copy(topStudents = it) }
        }
    }
}
