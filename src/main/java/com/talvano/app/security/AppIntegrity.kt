/*
 * Collects signs of device tampering into an IntegrityVerdict: each of three independent checks
 * appends one reason string, and any appended reason marks the verdict compromised.
 */
package com.talvano.app.security

import android.content.Context
import android.os.Debug
import java.io.File

object AppIntegrity {
    private val suPaths = listOf(
        "/system/bin/su",
        "/system/xbin/su",
        "/sbin/su",
        "/vendor/bin/su"
    )

    fun evaluate(context: Context): IntegrityVerdict {
        val reasons = mutableListOf<String>()
        if (Debug.isDebuggerConnected()) {
            reasons += "Debugger attached"
        }
        if (suPaths.any { File(it).exists() }) {
            reasons += "Root binary detected"
        }
        // getPackageInfo throws when the package is absent, and runCatching turns that into false
        // instead of letting the exception escape.
        val xposedInstalled = runCatching {
            context.packageManager.getPackageInfo("de.robv.android.xposed.installer", 0)
        }.isSuccess
        if (xposedInstalled) {
            reasons += "Xposed installer detected"
        }
        return IntegrityVerdict(
            isCompromised = reasons.isNotEmpty(),
            reasons = reasons
        )
    }
}
