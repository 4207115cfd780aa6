/*
 * Both the subject and topic lists are nullable with a null default, so callers must check for
 * null, not only empty.
 */
package com.talvano.app.network.model

data class PerformanceAttention(
    val subjects: List<PerformanceAttentionSubject>? = null,
    val topics: List<PerformanceAttentionTopic>? = null,
)
