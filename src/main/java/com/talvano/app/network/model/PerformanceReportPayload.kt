/*
 * Carries one performance report: an overall score, status and explanation, plus nullable lists
 * and summary objects for subjects, areas, trends, exams and rank. Every field has a default, so
 * an instance can be built from any subset of values.
 */
package com.talvano.app.network.model

/**
 * period defaults to "overall" but still accepts an explicit null.
 */
data class PerformanceReportPayload(
    val period: String? = "overall",
    val overall_preparation_score: Double = 0.0,
    val overall_status: String = "",
    val overall_explanation: String = "",
    val indicators: List<PerformanceIndicator>? = null,
    val subjects: List<PerformanceSubjectRow>? = null,
    val strongest_areas: List<PerformanceAreaRow>? = null,
    val weakest_areas: List<PerformanceAreaRow>? = null,
    val improvement_areas: List<PerformanceAreaRow>? = null,
    val score_trend: List<PerformanceScoreTrendPoint>? = null,
    val previous_comparison: PerformanceComparison? = null,
    val recommendations: List<String>? = null,
    val next_actions: List<PerformanceNextAction>? = null,
    val mcq_summary: PerformanceMcqSummary? = null,
    val marks_summary: PerformanceMarksSummary? = null,
    val time_summary: PerformanceTimeSummary? = null,
    val solving_pattern: PerformanceSolvingPattern? = null,
    val attention: PerformanceAttention? = null,
    val exam_attempts: List<PerformanceExamAttempt>? = null,
    val rank: PerformanceRank? = null,
) {
    /**
     * Each OrEmpty accessor returns its list, or an empty one when null; score_trend and the
     * summary objects have no such accessor and need null checks.
     */
    fun indicatorsOrEmpty() = indicators ?: emptyList()
    fun subjectsOrEmpty() = subjects ?: emptyList()
    fun strongestOrEmpty() = strongest_areas ?: emptyList()
    fun weakestOrEmpty() = weakest_areas ?: emptyList()
    fun improveOrEmpty() = improvement_areas ?: emptyList()
    fun recommendationsOrEmpty() = recommendations ?: emptyList()
    fun nextActionsOrEmpty() = next_actions ?: emptyList()
    fun examAttemptsOrEmpty() = exam_attempts ?: emptyList()
}
