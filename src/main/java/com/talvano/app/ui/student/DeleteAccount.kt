/*
 * Deletes the account through the view model, stopping if that returns false. It then wipes local
 * app data, clears the pending paper purchase, signs out and recreates an activity context, with
 * resetBusy true during the wipe.
 */
package com.talvano.app.ui.student

import android.content.Context
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import com.talvano.app.data.AppLocalReset

suspend fun deleteAccount(
    model: StudentPortalViewModel,
    password: String,
    onPendingPaperPurchaseChange: (Long?) -> Unit,
    onLogout: () -> Unit,
    context: Context,
    resetBusy: MutableState<Boolean>,
) {
    val ok = model.deleteMyAccount(password)
    // A failed delete leaves local data and the session untouched.
    if (!ok) return
    resetBusy.value = true
    // A failed reset is ignored; the user is signed out either way.
    runCatching { AppLocalReset.reset(context) }
    onPendingPaperPurchaseChange(null)
    onLogout()
    resetBusy.value = false
    Toast.makeText(context, "Your account has been deleted.", Toast.LENGTH_LONG).show()
    (context as? ComponentActivity)?.recreate()
}
