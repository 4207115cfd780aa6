/*
 * Carries one exam's id and name, with publication state null when absent.
 */
package com.talvano.app.network.model

data class ExamSeriesExamRef(
    val id: Long,
    val name: String,
    val is_published: Boolean? = null,
)
