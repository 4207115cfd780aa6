/*
 * Accuracy percentage for one named subject, with attempted and correct counts; every field
 * defaults to null.
 */
package com.talvano.app.network.model

data class AdminSubjectAccuracy(
    val name: String? = null,
    val accuracy_pct: Double? = null,
    val attempted: Int? = null,
    val correct: Int? = null,
)
