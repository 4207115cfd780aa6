/*
 * Edits the student's profile, changes the password, deletes the account and resets app data, laid
 * out as titled sections built from ProfileSection and ProfileField. The detail fields are
 * hoisted: the caller owns their values and change callbacks, and saving only calls onSave.
 * Password inputs and both confirm flags are kept locally with rememberSaveable, so they survive
 * recreation. Delete and reset only raise a flag from their buttons, and the matching AlertDialog
 * calls the caller's action once it is confirmed.
 */
package com.talvano.app.ui.student.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvano.app.ui.common.uiTitleWords
import com.talvano.app.ui.theme.MahatetCardBorder
import com.talvano.app.ui.theme.MahatetInk
import com.talvano.app.ui.theme.MahatetNavy

/**
 * A white bordered card whose title goes through uiTitleWords, with the content stacked below it
 * at 8dp spacing.
 */
@Composable
private fun ProfileSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = Color.White,
        border = BorderStroke(1.dp, MahatetCardBorder),
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(uiTitleWords(title), color = MahatetInk, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
            content()
        }
    }
}

/**
 * Single-line text field whose label is used as given, not title-cased.
 */
@Composable
private fun ProfileField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    keyboardType: KeyboardType = KeyboardType.Text,
    password: Boolean = false,
) {
    // When password is true, the Password keyboard overrides keyboardType and the text is masked.
    // Otherwise keyboardType is used and the text shows as typed.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = if (password) KeyboardType.Password else keyboardType),
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
    )
}

/**
 * Profile: edit and save the details, change the password, delete the account (with the password)
 * and, at the bottom, reset the app data. The two account actions ask for confirmation first and
 * are disabled while accountActionBusy; saving and the password change are disabled while isLoading.
 */
@Composable
fun StudentProfileScreen(
    name: String,
    dob: String,
    address: String,
    mobile: String,
    email: String,
    onNameChange: (String) -> Unit,
    onDobChange: (String) -> Unit,
    onAddressChange: (String) -> Unit,
    onMobileChange: (String) -> Unit,
    onEmailChange: (String) -> Unit,
    onSave: () -> Unit,
    onChangePassword: (current: String, newPassword: String, confirm: String) -> Unit,
    isLoading: Boolean,
    onResetAppData: () -> Unit,
    accountActionBusy: Boolean,
    onDeleteAccount: (password: String) -> Unit,
) {
    // The three change-password inputs are local. Nothing in this screen clears them after a
    // submit.
    var currentPassword by rememberSaveable { mutableStateOf("") }
    var newPassword by rememberSaveable { mutableStateOf("") }
    var confirmPassword by rememberSaveable { mutableStateOf("") }
    // Read only when deletion is confirmed in the dialog, not when the button is tapped.
    var deletePassword by rememberSaveable { mutableStateOf("") }
    // Saveable, so an open confirm dialog is still open after recreation.
    var confirmDelete by rememberSaveable { mutableStateOf(false) }
    var confirmReset by rememberSaveable { mutableStateOf(false) }
    // The gradient is applied before verticalScroll, so it fills the viewport and does not move
    // with the content. Padding after the scroll applies inside the scrolled content.
    Column(
        Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFFF8FAFF), Color(0xFFEEF2FF), Color(0xFFFDF4FF))))
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(uiTitleWords("Profile"), fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, color = Color(0xFF111827))
        ProfileSection("Your details") {
            ProfileField("Name", name, onNameChange)
            ProfileField("Date of birth", dob, onDobChange)
            ProfileField("Address", address, onAddressChange)
            ProfileField("Mobile", mobile, onMobileChange, KeyboardType.Phone)
            ProfileField("Email", email, onEmailChange, KeyboardType.Email)
            // Disabled while isLoading, as is the password button below.
            Button(
                onClick = onSave,
                enabled = !isLoading,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = MahatetNavy),
            ) { Text(uiTitleWords("Save profile"), fontWeight = FontWeight.Bold) }
        }
        ProfileSection("Change password") {
            ProfileField("Current password", currentPassword, { currentPassword = it }, password = true)
            ProfileField("New password", newPassword, { newPassword = it }, password = true)
            ProfileField("Confirm new password", confirmPassword, { confirmPassword = it }, password = true)
            // All three values are passed raw. No emptiness or match check happens here, so a
            // mismatched confirmation is still sent.
            Button(
                onClick = { onChangePassword(currentPassword, newPassword, confirmPassword) },
                enabled = !isLoading,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = MahatetNavy),
            ) { Text(uiTitleWords("Update password"), fontWeight = FontWeight.Bold) }
        }
        ProfileSection("Delete account") {
            ProfileField("Password", deletePassword, { deletePassword = it }, password = true)
            // Enabled regardless of the password field, so an empty password reaches
            // onDeleteAccount as "" if confirmed.
            OutlinedButton(
                onClick = { confirmDelete = true },
                enabled = !accountActionBusy,
                shape = RoundedCornerShape(12.dp),
            ) { Text(uiTitleWords("Delete account"), color = Color(0xFFB91C1C), fontWeight = FontWeight.SemiBold) }
        }
        ProfileSection("Reset app data") {
            // Shares accountActionBusy with delete, so either action running disables both
            // buttons.
            OutlinedButton(
                onClick = { confirmReset = true },
                enabled = !accountActionBusy,
                shape = RoundedCornerShape(12.dp),
            ) { Text(uiTitleWords("Reset app data"), fontWeight = FontWeight.SemiBold) }
        }
    }
    // The flag is cleared before onDeleteAccount is called, so the dialog closes whatever the
    // callback does. Dismissing or cancelling leaves the typed password in place.
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            title = { Text(uiTitleWords("Delete account")) },
            text = { Text("Your account will be deleted and you will be signed out.") },
            confirmButton = {
                TextButton(onClick = {
                    confirmDelete = false
                    onDeleteAccount(deletePassword)
                }) { Text(uiTitleWords("Delete"), color = Color(0xFFB91C1C)) }
            },
            dismissButton = { TextButton(onClick = { confirmDelete = false }) { Text(uiTitleWords("Cancel")) } },
        )
    }
    // Reset takes no input; confirming closes the dialog and then calls onResetAppData.
    if (confirmReset) {
        AlertDialog(
            onDismissRequest = { confirmReset = false },
            title = { Text(uiTitleWords("Reset app data")) },
            text = { Text("Saved drafts and the session on this device are cleared and you will be signed out.") },
            confirmButton = {
                TextButton(onClick = {
                    confirmReset = false
                    onResetAppData()
                }) { Text(uiTitleWords("Reset")) }
            },
            dismissButton = { TextButton(onClick = { confirmReset = false }) { Text(uiTitleWords("Cancel")) } },
        )
    }
}
