/*
 * Describes one exam series: prices, trial state, its exams as ExamSeriesExamRef lists, and domain
 * details. Every field except id and name has a default, so a row can be built from those two
 * alone. Access is computed from flags rather than stored.
 */
package com.talvano.app.network.model

data class ExamSeriesRow(
    val id: Long,
    val name: String,
    val slug: String = "",
    val description: String? = null,
    val price_paise: Int = 0,
    val actual_price_paise: Int = 0,
    val currency: String = "INR",
    val exams_count: Int = 0,
    val owned: Boolean = false,
    val has_paid_unlock: Boolean = false,
    val trial_duration_days: Int = 0,
    val trial_available: Boolean = false,
    val trial_active: Boolean = false,
    val trial_ends_at: String? = null,
    val exams: List<ExamSeriesExamRef> = emptyList(),
    val subscription_unlocked_exams: List<ExamSeriesExamRef> = emptyList(),
    val series_type: String? = null,
    val domain_id: Long? = null,
    val domain_name: String? = null,
    val domain_slug: String? = null,
    val catalog_name: String? = null,
    val is_free: Boolean = false,
    val is_complete_paper: Boolean = false,
) {
    /**
     * True if any of the four flags holds. For example, a series with is_free true and owned false
     * still grants access.
     */
    val hasSeriesAccess: Boolean
        get() = owned || has_paid_unlock || trial_active || is_free
}
