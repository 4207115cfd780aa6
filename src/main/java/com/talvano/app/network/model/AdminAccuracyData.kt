/*
 * Holds accuracy figures overall and split by subjects, topics and trend, with every field
 * defaulting to null.
 */
package com.talvano.app.network.model

data class AdminAccuracyData(
    val overall_accuracy_pct: Double? = null,
    val attempted: Int? = null,
    val correct: Int? = null,
    val subjects: List<AdminSubjectAccuracy>? = null,
    val topics: List<AdminTopicAccuracy>? = null,
    val trend: List<AdminTrendPoint>? = null
)
