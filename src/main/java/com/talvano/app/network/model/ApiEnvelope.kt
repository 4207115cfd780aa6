package com.talvano.app.network.model

/**
 * The backend's plain `{ "data": … }` envelope; lists with a meta block use ApiEnvelopeWithMeta.
 */
data class ApiEnvelope<T>(
    val data: T,
    val message: String? = null,
)
