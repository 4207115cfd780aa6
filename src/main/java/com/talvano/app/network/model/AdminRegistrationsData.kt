/*
 * Bundles a registrations summary, a list of daily rows and a timestamp string; all fields default
 * to null.
 */
package com.talvano.app.network.model

data class AdminRegistrationsData(
    val summary: AdminRegistrationsSummary? = null,
    val daily: List<AdminRegistrationDailyRow>? = null,
    val generated_at: String? = null,
)
