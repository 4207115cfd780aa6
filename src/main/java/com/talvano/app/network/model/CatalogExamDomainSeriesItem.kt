/*
 * Series entry within a domain; price_paise is an integer amount stored independently of is_free.
 */
package com.talvano.app.network.model

data class CatalogExamDomainSeriesItem(
    val id: Long = 0,
    val name: String = "",
    val slug: String = "",
    val exams_count: Int = 0,
    val price_paise: Int = 0,
    val is_free: Boolean = false
)
