/*
 * Result of AppIntegrity.evaluate: a compromised flag plus the reasons that set it.
 */
package com.talvano.app.security

data class IntegrityVerdict(
    val isCompromised: Boolean,
    val reasons: List<String>
)
