/*
 * One leaderboard row: rank, student id and name, average percentage, exam count and an is_you
 * flag.
 */
package com.talvano.app.network.model

data class LeaderboardRowItem(
    val rank: Int = 0,
    val student_id: Long = 0,
    val student_name: String = "",
    val avg_pct: Double = 0.0,
    val exams_taken: Int = 0,
    val is_you: Boolean = false,
)
