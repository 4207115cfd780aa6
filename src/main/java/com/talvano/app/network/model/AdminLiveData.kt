/*
 * Holds live admin counters plus a generated_at string; every field is nullable and defaults to
 * null, so callers must handle missing values.
 */
package com.talvano.app.network.model

data class AdminLiveData(
    val active_online: Int? = null,
    val submissions_last_hour: Int? = null,
    val tests_attempted_today: Int? = null,
    val active_students_today: Int? = null,
    val generated_at: String? = null
)
