/*
 * Collects headline figures, six as AdminMetricValue objects and two as plain Int counts, with
 * every field defaulting to null.
 */
package com.talvano.app.network.model

data class AdminKpis(
    val total_students: AdminMetricValue? = null,
    val active_students_today: AdminMetricValue? = null,
    val tests_attempted_today: AdminMetricValue? = null,
    val avg_accuracy: AdminMetricValue? = null,
    val avg_completion_rate: AdminMetricValue? = null,
    val avg_time_per_question_sec: AdminMetricValue? = null,
    val top_performing_count: Int? = null,
    val dropout_risk_count: Int? = null
)
