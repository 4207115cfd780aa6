/*
 * Sections of the admin portal; AdminPortalUiState starts on Overview.
 */
package com.talvano.app.ui.admin

enum class AdminPortalDestination {
    Overview,
    Payments,
    Registrations,
    Activity,
    Tests,
    Accuracy,
    Risk,
    TopStudents
}
