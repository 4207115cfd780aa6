package com.talvano.app.ui.student

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import com.talvano.app.data.SessionManager
import com.talvano.app.data.StudentExamRepository
import com.talvano.app.ui.common.mergeUserVisibleErrors
import com.talvano.app.ui.common.userVisibleMessage
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class StudentPortalViewModel(application: Application) : AndroidViewModel(application) {
    private val sessionManager = SessionManager(application)
    private val repo = StudentExamRepository(sessionManager)

    /** Merge fresh payloads fetched after connectivity restores (cached data stays in UI). */
    suspend fun refreshAfterReconnect() {
        uiState = uiState.copy(isLoading = true, errorMessage = null)
        try {
            var reconnectErr: String? = null
            // The profile is fetched before the parallel loads and written to uiState and the
            // session at once. On failure the cached profile fields stay as they are.
            repo.myProfile().fold(
                onSuccess = { p ->
                    uiState = uiState.copy(
                        profileName = p.name,
                        profileDob = p.date_of_birth,
                        profileAddress = p.address,
                        profileMobile = p.mobile_number,
                        accountEmail = p.email,
                    )
                    sessionManager.saveProfile(
                        name = p.name,
                        dob = p.date_of_birth,
                        address = p.address,
                        mobile = p.mobile_number,
                        email = p.email,
                    )
                },
                onFailure = { e ->
                    Log.w("CrackTETStudent", "myProfile failed during reconnect refresh", e)
                    reconnectErr = mergeUserVisibleErrors(
                        reconnectErr,
                        userVisibleMessage(e, "Could not refresh profile from server."),
                    )
                },
            )
            // The three loads run concurrently. An exception thrown by one cancels the others and
            // lands in the catch below, while a failed Result only adds its message.
            val (examsResult, papersResult, promosResult) = coroutineScope {
                val exams = async { loadExams() }
                val papers = async { loadPapers() }
                val promos = async { loadPromotions() }
                Triple(exams.await(), papers.await(), promos.await())
            }
            // Collect the results into one state and publish it once at the end.
            var afterReconnect = uiState
            // Each failed section keeps its cached value in afterReconnect, and only its message
            // is added to reconnectErr.
            examsResult.fold(
                onSuccess = { exams ->
                    afterReconnect = afterReconnect.copy(exams = exams)
                },
                onFailure = { e ->
                    Log.w("CrackTETStudent", "myExams failed during reconnect refresh", e)
                    reconnectErr = mergeUserVisibleErrors(
                        reconnectErr,
                        userVisibleMessage(e, "Could not load exams."),
                    )
                },
            )
            // Items and the dummy-purchase flag change together, so one is never updated without
            // the other.
            papersResult.fold(
                onSuccess = { papersPayload ->
                    afterReconnect = afterReconnect.copy(
                        papersFromServer = papersPayload.items,
                        dummyPapersPurchaseAllowed = papersPayload.dummyPurchaseEnabled,
                    )
                },
                onFailure = { e ->
                    Log.w("CrackTETStudent", "mySubscriptionPapers failed during reconnect refresh", e)
                    reconnectErr = mergeUserVisibleErrors(
                        reconnectErr,
                        userVisibleMessage(e, "Could not load paper details."),
                    )
                },
            )
            promosResult.fold(
                onSuccess = { promos ->
                    afterReconnect = afterReconnect.copy(promotions = promos)
                },
                onFailure = { e ->
                    Log.w("CrackTETStudent", "myPromotions failed during reconnect refresh", e)
                    reconnectErr = mergeUserVisibleErrors(
                        reconnectErr,
                        userVisibleMessage(e, "Could not load offers."),
                    )
                },
            )
            // A blank merge means every step succeeded. Turning it into null makes the "Back
            // online" status appear only when nothing failed.
            val combinedErr =
                mergeUserVisibleErrors(afterReconnect.errorMessage, reconnectErr ?: "")
                    .takeIf { it.isNotBlank() }
            uiState = afterReconnect.copy(
                statusMessage =
                    if (combinedErr == null)
                        "Back online — your data has been refreshed."
                    else null,
                errorMessage = combinedErr,
            )
        } catch (e: Exception) {
            Log.e("CrackTETStudent", "refreshAfterReconnect failed", e)
            val err =
                mergeUserVisibleErrors(
                    uiState.errorMessage,
                    userVisibleMessage(e, "Reconnect refresh failed. Try again."),
                )
            // An empty merge is stored as null rather than a blank error.
            uiState = uiState.copy(errorMessage = err.ifBlank { null })
        } finally {
            // Always clears the loading flag, including after the catch.
            uiState = uiState.copy(isLoading = false)
        }
    }

    /**
     * Clears old status and error text so messages from before going offline are not shown.
     */
    fun markOfflineSession() {
        uiState = uiState.copy(
            statusMessage = null,
            errorMessage = null,
            hadOfflineSession = true,
        )
    }

    /**
     * Only the flag is reset. Status and error messages are left unchanged.
     */
    fun clearOfflineSessionFlag() {
        uiState = uiState.copy(hadOfflineSession = false)
    }

    fun hadOfflineSession(): Boolean = uiState.hadOfflineSession
}
