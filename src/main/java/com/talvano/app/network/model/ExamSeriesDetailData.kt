/*
 * Wraps one required series row, which sits in the detail envelope's data field.
 */
package com.talvano.app.network.model

data class ExamSeriesDetailData(
    val series: ExamSeriesRow,
)
