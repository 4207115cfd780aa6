package com.talvano.app.ui.student

import android.app.Application
import android.os.Build
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import com.talvano.app.data.SessionManager
import com.talvano.app.data.StudentExamRepository
import com.talvano.app.ui.common.mergeUserVisibleErrors
import com.talvano.app.ui.common.userVisibleMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class StudentPortalViewModel(
    application: Application,
    private val authToken: String,
    private val sessionManager: SessionManager,
    private val repo: StudentExamRepository,
) : AndroidViewModel(application) {

    /**
     * Loads the profile, then fetches exams, papers, series and promotions in parallel,
     * merges the results into the UI state and registers the device's FCM token.
     */
    suspend fun bootstrapAfterLogin() {
        // With a blank token nothing runs, and isBootstrapping is never set or cleared.
        if (authToken.isBlank()) return
        uiState = uiState.copy(isBootstrapping = true)
        var loadErrors: String? = null
        try {
            // Cached session values are shown first so the profile stays filled if the server call
            // fails. A successful response overwrites them.
            uiState = uiState.copy(
                profileName = sessionManager.userName(),
                profileDateOfBirth = sessionManager.profileDateOfBirth(),
                profileAddress = sessionManager.profileAddress(),
                profileMobileNumber = sessionManager.profileMobileNumber(),
                profileEmail = sessionManager.userEmail(),
            )
            repo.myProfile()
                .onSuccess { p ->
                    uiState = uiState.copy(
                        profileName = p.name,
                        profileDateOfBirth = p.date_of_birth,
                        profileAddress = p.address,
                        profileMobileNumber = p.mobile_number,
                        profileEmail = p.email,
                    )
                    sessionManager.saveProfile(
                        p.name,
                        p.date_of_birth,
                        p.address,
                        p.mobile_number,
                        p.email,
                    )
                }
                .onFailure { e ->
                    Log.w("CrackTETStudent", "myProfile failed during bootstrap", e)
                    loadErrors = (loadErrors.mergeUserVisibleErrors(e.userVisibleMessage("Could not load profile from server.")))
                }

            // Any exception thrown out of one async cancels the other three and jumps to the catch
            // block, so nothing from this batch is applied. Failures carried inside a Result are
            // handled one by one below.
            val fetch = coroutineScope {
                val exams = async { repo.myExams() }
                val purchasedPapers = async { repo.mySubscriptionPapers() }
                val examSeries = async { repo.myExamSeries() }
                val promotions = async { repo.myPromotions() }
                BootstrapFetchBundle(exams.await(), purchasedPapers.await(), examSeries.await(), promotions.await())
            }
            val examsResult = fetch.exams
            val purchasedPapersResult = fetch.papers
            val examSeriesResult = fetch.series
            val promotionsResult = fetch.promotions

            // All four results are applied to a local copy so the UI sees one combined update
            // instead of four partial ones.
            var next = uiState
            examsResult.onSuccess { exams ->
                next = next.copy(exams = exams)
            }
            examsResult.exceptionOrNull()?.let { e ->
                Log.w("CrackTETStudent", "myExams failed during bootstrap", e)
                loadErrors = (loadErrors.mergeUserVisibleErrors(e.userVisibleMessage("Could not load exams.")))
            }
            purchasedPapersResult.onSuccess { list ->
                next = next.copy(
                    purchasedPapers = list.items,
                    isDummyBillingEnabled = list.dummyPurchaseEnabled,
                )
            }
            purchasedPapersResult.exceptionOrNull()?.let { e ->
                Log.w("CrackTETStudent", "mySubscriptionPapers failed during bootstrap", e)
                loadErrors = (loadErrors.mergeUserVisibleErrors(e.userVisibleMessage("Could not load paper details.")))
            }
            examSeriesResult.onSuccess { bundle ->
                next = next.copy(
                    examSeriesBundles = bundle.items,
                    isSeriesDummyBillingEnabled = bundle.dummyPurchaseEnabled,
                )
            }
            examSeriesResult.exceptionOrNull()?.let { e ->
                Log.w("CrackTETStudent", "myExamSeries failed during bootstrap", e)
                loadErrors = (loadErrors.mergeUserVisibleErrors(e.userVisibleMessage("Could not load exam series.")))
            }
            promotionsResult.onSuccess { p ->
                next = next.copy(promotions = p)
            }
            promotionsResult.exceptionOrNull()?.let { e ->
                Log.w("CrackTETStudent", "myPromotions failed during bootstrap", e)
                loadErrors = (loadErrors.mergeUserVisibleErrors(e.userVisibleMessage("Could not load offers.")))
            }
            val withToken = next
            val combined = withToken.errorMessage.mergeUserVisibleErrors(loadErrors ?: "")
            // The dashboard is shown even when some loads failed. A blank combined message becomes
            // null, so no error is shown.
            next = withToken.copy(currentScreen = "dashboard", errorMessage = combined.ifBlank { null })
            // State is published before token registration, so a slow FCM lookup never delays the
            // dashboard.
            uiState = next

            // A failed token registration is ignored; the bootstrap still completes.
            withContext(Dispatchers.IO) {
                runCatching {
                    // Tasks.await blocks and must not run on the main thread, which is why this
                    // runs on Dispatchers.IO.
                    val token = Tasks.await(FirebaseMessaging.getInstance().token)
                    if (!token.isNullOrBlank()) {
                        // A null or blank model name falls back to "Android".
                        val deviceType = (Build.MODEL ?: "").trim().ifEmpty { "Android" }
                        repo.registerFcmToken(fcmToken = token, deviceType = deviceType)
                    }
                }
            }
        } catch (error: Exception) {
            Log.e("CrackTETStudent", "bootstrapAfterLogin failed", error)
            // Keeps any message already shown and appends the failure to it.
            val existing = uiState.errorMessage
            val userMsg = error.userVisibleMessage("Could not finish loading. Pull down to refresh.")
            val msg = existing.mergeUserVisibleErrors(userMsg)
            uiState = uiState.copy(errorMessage = msg.ifBlank { null })
        } finally {
            // This runs on every exit, including cancellation, so the loading flag cannot stay
            // stuck on.
            uiState = uiState.copy(isBootstrapping = false)
        }
    }
}
