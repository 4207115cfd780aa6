/*
 * Groups a student's rank, averages and cohort comparison with the ranked rows for one period,
 * scoped optionally to an exam or subject.
 */
package com.talvano.app.network.model

/**
 * With no arguments, the period is "overall", the counts are zero and the row list is empty.
 */
data class StudentLeaderboardPayload(
    val scope_description: String = "",
    val current_student_id: Long = 0L,
    val period: String = "overall",
    val exam_id: Long? = null,
    val subject_id: Long? = null,
    val your_rank: Int? = null,
    val your_avg_pct: Double? = null,
    val your_exams_taken: Int? = null,
    val percentile: Double? = null,
    val rank_delta: Int? = null,
    val registered_students_total: Int = 0,
    val registered_students_scope_label: String = "",
    val participants_on_board: Int = 0,
    val has_demo_data: Boolean = false,
    val compare_similar: LeaderboardSimilarCohort? = null,
    val rows: List<LeaderboardRowItem> = emptyList(),
)
