/*
 * Holds composable lambdas that draw the leading icons of the login card's text fields, each
 * created once when the object is first used, so every use shares the same lambda instance; a null
 * contentDescription leaves each icon out of accessibility announcements.
 */
package com.talvano.app.ui.login

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockReset
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/** Leading icons shared by the login card's text fields. */
internal object LoginCardLambdas {
    val personIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Person, contentDescription = null)
    }

    val emailIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Email, contentDescription = null)
    }

    /**
     * The reset-token field gets the LockReset icon, which sets it apart from the password fields.
     */
    val resetTokenIcon: @Composable () -> Unit = {
        Icon(Icons.Default.LockReset, contentDescription = null)
    }

    val phoneIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Phone, contentDescription = null)
    }

    val passwordIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Lock, contentDescription = null)
    }

    /**
     * Draws the same Lock icon as passwordIcon.
     */
    val confirmPasswordIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Lock, contentDescription = null)
    }
}
