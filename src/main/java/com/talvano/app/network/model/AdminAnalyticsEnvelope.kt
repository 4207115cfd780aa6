/*
 * Wraps one payload of generic type T, and data defaults to null.
 */
package com.talvano.app.network.model

data class AdminAnalyticsEnvelope<T>(
    val data: T? = null
)
