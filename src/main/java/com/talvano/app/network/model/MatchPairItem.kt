/*
 * Pairs a nullable label with nullable text, both null by default.
 */
package com.talvano.app.network.model

data class MatchPairItem(
    val label: String? = null,
    val text: String? = null,
)
