/*
 * Cleanup for a Compose DisposableEffect: when the screen is a secure exam screen, it clears
 * FLAG_SECURE on dispose. A null window is skipped.
 */
package com.talvano.app.ui.student

import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

class SecureWindowDisposable(
    private val isSecureExamScreen: Boolean,
    private val window: Window?,
) : DisposableEffectResult {
    override fun dispose() {
        if (isSecureExamScreen) {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }
}
