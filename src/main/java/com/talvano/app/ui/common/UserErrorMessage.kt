/*
 * Turns exceptions into display text and merges successive error messages into one string without
 * repeats.
 */
package com.talvano.app.ui.common

fun Throwable.userVisibleMessage(fallback: String): String =
    message?.trim().orEmpty().ifBlank { fallback }

fun mergeUserVisibleErrors(existing: String?, next: String): String {
    val cleanNext = next.trim()
    if (cleanNext.isEmpty()) return existing.orEmpty()
    val cleanExisting = existing?.trim().orEmpty()
    if (cleanExisting.isEmpty()) return cleanNext
    // Containment either way counts as a repeat, e.g. "Timeout" then "Timeout (retry)" keeps just
    // "Timeout".
    if (cleanNext in cleanExisting || cleanExisting in cleanNext) return cleanExisting
    return "$cleanExisting\n$cleanNext"
}
