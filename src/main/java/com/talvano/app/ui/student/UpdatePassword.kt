/*
 * Passes all three password fields unchanged to the view model's update.
 */
package com.talvano.app.ui.student

suspend fun updatePassword(
    model: StudentPortalViewModel,
    current: String,
    newPassword: String,
    confirm: String,
) {
    model.updateMyPassword(current, newPassword, confirm)
}
