/*
 * Groups dau, wau and mau counts, two trend series and avg_session_seconds; every field defaults
 * to null.
 */
package com.talvano.app.network.model

data class AdminActivityData(
    val dau: Int? = null,
    val wau: Int? = null,
    val mau: Int? = null,
    val daily_active_trend: List<AdminTrendPoint>? = null,
    val login_trend: List<AdminTrendPoint>? = null,
    val avg_session_seconds: Double? = null
)
