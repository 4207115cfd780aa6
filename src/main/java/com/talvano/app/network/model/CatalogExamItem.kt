/*
 * Catalog exam entry; is_free defaults to true, price is a String, and two separate question-count
 * fields are kept.
 */
package com.talvano.app.network.model

data class CatalogExamItem(
    val id: Long = 0,
    val name: String = "",
    val type: String = "",
    val duration_minutes: Int? = null,
    val is_free: Boolean? = true,
    val price: String? = null,
    val questions_count: Int? = null,
    val total_questions: Int? = null
)
