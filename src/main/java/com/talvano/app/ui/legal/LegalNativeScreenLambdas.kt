package com.talvano.app.ui.legal

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Stored once at object level so recomposition reuses this lambda instead of allocating a new one.
 * "Back" is the content description that screen readers announce.
 */
object LegalNativeScreenLambdas {
    // Back arrow icon used by the legal screen.
    internal val backIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.ArrowBack, "Back")
    }
}
