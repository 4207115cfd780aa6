/*
 * Gives a ViewModelProvider a way to create StudentPortalViewModel with the Application and auth
 * token passed to its constructor.
 */
package com.talvano.app.ui.student

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class StudentPortalViewModelFactory(
    private val application: Application,
    private val authToken: String,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts requests for a supertype such as ViewModel itself, and the
        // unchecked cast holds because the created object is a subtype of any such class.
        if (modelClass.isAssignableFrom(StudentPortalViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return StudentPortalViewModel(application, authToken) as T
        }
        throw IllegalArgumentException("Unknown ViewModel: ${modelClass.name}")
    }
}
