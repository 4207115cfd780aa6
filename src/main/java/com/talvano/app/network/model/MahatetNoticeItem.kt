/*
 * Describes one notice. id defaults to 0 and is_featured to false. Every other field, including
 * the dates and URLs, is a nullable string that defaults to null.
 */
package com.talvano.app.network.model

data class MahatetNoticeItem(
    val id: Long = 0L,
    val slug: String? = null,
    val category: String? = null,
    val category_label: String? = null,
    val title: String? = null,
    val organization: String? = null,
    val excerpt: String? = null,
    val application_start_date: String? = null,
    val application_end_date: String? = null,
    val exam_date: String? = null,
    val published_at: String? = null,
    val is_featured: Boolean? = false,
    val apply_url: String? = null,
    val notification_url: String? = null,
)
