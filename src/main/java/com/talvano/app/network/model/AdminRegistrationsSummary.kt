/*
 * Wraps only the new-user metric, which is null unless it is given.
 */
package com.talvano.app.network.model

data class AdminRegistrationsSummary(
    val new_users: AdminMetricValue? = null,
)
