/*
 * Catalog exam domain with its nested series; series_count is stored on its own, not computed from
 * series.
 */
package com.talvano.app.network.model

data class CatalogExamDomainItem(
    val id: Long = 0,
    val name: String = "",
    val slug: String = "",
    val code: String? = null,
    val description: String? = null,
    val series_count: Int = 0,
    val series: List<CatalogExamDomainSeriesItem> = emptyList()
)
