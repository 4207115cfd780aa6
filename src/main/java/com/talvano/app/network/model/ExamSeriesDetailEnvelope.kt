/*
 * Outer wrapper whose required data field holds the series detail.
 */
package com.talvano.app.network.model

data class ExamSeriesDetailEnvelope(
    val data: ExamSeriesDetailData,
)
