/*
 * Runs the same local wipe and sign-out as account deletion, without a server call or password:
 * resetBusy is set around the reset, the pending purchase is cleared, then a toast shows.
 */
package com.talvano.app.ui.student

import android.content.Context
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import com.talvano.app.data.AppLocalReset

suspend fun resetAppData(
    onPendingPaperPurchaseChange: (Long?) -> Unit,
    onLogout: () -> Unit,
    context: Context,
    resetBusy: MutableState<Boolean>,
) {
    resetBusy.value = true
    // A failed reset is ignored; the user is signed out either way.
    runCatching { AppLocalReset.reset(context) }
    onPendingPaperPurchaseChange(null)
    onLogout()
    resetBusy.value = false
    Toast.makeText(context, "App data reset. Sign in again when ready.", Toast.LENGTH_LONG).show()
    (context as? ComponentActivity)?.recreate()
}
