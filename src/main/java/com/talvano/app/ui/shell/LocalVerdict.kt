package com.talvano.app.ui.shell

import android.content.Context
import com.talvano.app.security.AppIntegrity
import com.talvano.app.security.IntegrityVerdict

/**
 * Returns AppIntegrity.evaluate's result unchanged, with no caching or extra checks.
 */
private fun localVerdict(context: Context): IntegrityVerdict {
    return AppIntegrity.evaluate(context)
}
