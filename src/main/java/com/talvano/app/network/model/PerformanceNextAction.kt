/*
 * Bundles a title, detail text and path, each a non-null string with a default.
 */
package com.talvano.app.network.model

data class PerformanceNextAction(
    val title: String = "",
    val detail: String = "",
    val path: String = "",
)
