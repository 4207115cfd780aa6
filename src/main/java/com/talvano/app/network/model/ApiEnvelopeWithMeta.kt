/*
 * Pairs a non-null payload of any type with optional list metadata.
 */
package com.talvano.app.network.model

data class ApiEnvelopeWithMeta<T>(
    val data: T,
    val meta: ApiListMeta? = null
)
