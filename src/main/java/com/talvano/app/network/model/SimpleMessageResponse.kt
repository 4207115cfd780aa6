/*
 * Carries one optional message string, which is null when none is given.
 */
package com.talvano.app.network.model

data class SimpleMessageResponse(
    val message: String? = null,
)
