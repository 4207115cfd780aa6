/*
 * Reads an error response string into a message and a code, returning empty strings instead of
 * throwing.
 */
package com.talvano.app.network.model

import com.google.gson.JsonParser

data class ApiErrorBody(
    val message: String,
    val code: String
) {
    companion object {
        fun parse(json: String): ApiErrorBody {
            if (json.isBlank()) return ApiErrorBody("", "")
            // Malformed JSON, a non-object root or a non-primitive field falls back to an empty
            // message and code.
            return runCatching {
                val obj = JsonParser.parseString(json).asJsonObject
                // A missing or JSON-null field becomes an empty string.
                val message = obj.get("message")?.takeIf { !it.isJsonNull }?.asString.orEmpty()
                val code = obj.get("code")?.takeIf { !it.isJsonNull }?.asString.orEmpty()
                ApiErrorBody(message = message, code = code)
            }.getOrDefault(ApiErrorBody("", ""))
        }
    }
}
