/*
 * Holds dashboard counts and display labels together as one immutable value.
 */
package com.talvano.app.ui.student

/**
 * Being private, it can only be built and read within this file.
 */
private data class DashboardAggregates(
    val totalExams: Int,
    val readyExams: Int,
    val submittedExams: Int,
    val ownedSeries: Int,
    val storeSeries: Int,
    val completePapers: Int,
    val ownedCompletePapers: Int,
    val subscribedUntil: String?,
    val examDateLabel: String,
    val daysLeft: Int,
    val resultTileValue: String,
)
