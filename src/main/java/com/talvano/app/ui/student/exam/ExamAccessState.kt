/*
 * An immutable value of six Boolean flags about an exam's access, which as a data class is
 * compared by value.
 */
package com.talvano.app.ui.student.exam

internal data class ExamAccessState(
    val submitted: Boolean,
    val needsPurchase: Boolean,
    val isPractice: Boolean,
    val canResume: Boolean,
    val canAttempt: Boolean,
    val comingSoon: Boolean,
)
