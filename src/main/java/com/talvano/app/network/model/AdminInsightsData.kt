/*
 * Holds a nullable list of insight strings that defaults to null.
 */
package com.talvano.app.network.model

data class AdminInsightsData(
    val insights: List<String>? = null
)
