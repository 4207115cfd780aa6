/*
 * Trial start reply holding a message that defaults empty and a nullable ends_at string.
 */
package com.talvano.app.network.model

data class SubscriptionTrialStartPayload(
    val message: String = "",
    val ends_at: String? = null
)
