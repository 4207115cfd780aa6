/*
 * Holds one nullable exam_date string, left null when built without arguments.
 */
package com.talvano.app.network.model

data class MahatetExamCatalogData(
    val exam_date: String? = null,
)
