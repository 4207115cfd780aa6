/*
 * Creates a LoginViewModel backed by an AuthRepository over the session store, whose logout
 * callback clears all exam answer drafts and whose token callback reads the last push token.
 */
package com.talvano.app.ui.login

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.talvano.app.data.AuthRepository
import com.talvano.app.data.SecureSessionStore
import com.talvano.app.data.SessionManager
import com.talvano.app.data.exam.ExamAnswerDraftStore
import com.talvano.app.push.PushNotifications

class LoginViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The application context keeps the store and both callbacks from holding on to the
        // caller's context.
        val appContext = context.applicationContext
        val store: SecureSessionStore = SessionManager.get(appContext)
        val repository = AuthRepository(
            store,
            onLoggedOut = { ExamAnswerDraftStore(appContext).clearAll() },
            deviceFcmToken = { PushNotifications.lastToken(appContext) },
        )
        @Suppress("UNCHECKED_CAST")
        return LoginViewModel(repository) as T
    }
}
