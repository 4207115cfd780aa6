/*
 * Wipes local app state on the IO dispatcher. Exam drafts, push preferences and the Firebase
 * session are each cleared inside runCatching, so a failure in one does not stop the others.
 */
package com.talvano.app.data

import android.content.Context
import com.talvano.app.data.exam.ExamAnswerDraftStore
import com.talvano.app.firebase.FirebaseBackend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Clears persisted login/session data, push preferences, firebase session, and local drafts. */
object AppLocalReset {
    private const val PREF_PUSH = "cracktet_push_prefs"

    suspend fun reset(context: Context) {
        withContext(Dispatchers.IO) {
            val app = context.applicationContext
            runCatching { ExamAnswerDraftStore(app).clearAll() }
            runCatching {
                app.getSharedPreferences(PREF_PUSH, Context.MODE_PRIVATE).edit().clear().apply()
            }
            runCatching { FirebaseBackend().signOut() }
            // This step is not wrapped, so an exception from it propagates to the caller.
            SessionManager.get(app).resetAllLocalData()
        }
    }
}
