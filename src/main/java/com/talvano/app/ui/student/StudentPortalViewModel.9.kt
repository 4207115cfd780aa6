package com.talvano.app.ui.student

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.talvano.app.ui.common.mergeUserVisibleErrors
import com.talvano.app.ui.common.userVisibleMessage
import kotlinx.coroutines.launch

class StudentPortalViewModel(application: Application) : AndroidViewModel(application) {
    fun startPaperTrial(paperId: Long) {
        viewModelScope.launch {
            // Clears messages from the previous action so only this trial's outcome is shown.
            uiState = uiState.copy(
                errorMessage = null,
                successMessage = null,
                trialBusy = true,
            )
            repo.startSubscriptionTrial(paperId)
                .onSuccess { data ->
                    val successLine = data.message.ifBlank { "Trial started." }
                    uiState = uiState.copy(
                        successMessage = successLine,
                        trialEndsAt = data.ends_at,
                    )
                    repo.mySubscriptionPapers()
                        .onSuccess { r ->
                            uiState = uiState.copy(
                                subscriptionPapersList = r.items,
                                subscriptionDummyPurchase = r.dummyPurchaseEnabled,
                            )
                        }
                        .onFailure { e ->
                            Log.w("CrackTETStudent", "mySubscriptionPapers refresh after trial failed", e)
                            // Merges with any existing error instead of replacing it. A blank
                            // merged result is stored as null so no empty error shows.
                            uiState = uiState.copy(
                                errorMessage = mergeUserVisibleErrors(
                                    uiState.errorMessage,
                                    e.userVisibleMessage("Trial started but papers could not refresh."),
                                ).ifBlank { null },
                            )
                        }
                }
                .onFailure { e ->
                    Log.w("CrackTETStudent", "startSubscriptionTrial failed", e)
                    // A failed start replaces errorMessage outright, because nothing else has run
                    // yet.
                    uiState = uiState.copy(
                        errorMessage = e.userVisibleMessage("Could not start trial."),
                    )
                }
            // Runs after the start call and any follow-up refresh have finished, on success or
            // failure, so trialBusy stays true for the whole sequence.
            uiState = uiState.copy(
                trialBusy = false,
            )
        }
    }

    fun startExamSeriesTrial(seriesId: Long) {
        viewModelScope.launch {
            uiState = uiState.copy(
                errorMessage = null,
                successMessage = null,
                trialBusy = true,
            )
            // Complete-paper series start their trial through a separate endpoint.
            val isCompleteSeries = uiState.completePaperList.any { it.id == seriesId } ||
                uiState.examSeriesList
                    .firstOrNull { it.id == seriesId }
                    ?.is_complete_paper == true
            // An id found in neither list goes to the exam-series endpoint.
            val startResult = if (isCompleteSeries) {
                repo.startCompletePaperTrial(seriesId)
            } else {
                repo.startExamSeriesTrial(seriesId)
            }
            startResult
                .onSuccess { data ->
                    val successLine = data.message.ifBlank { "Trial started." }
                    uiState = uiState.copy(
                        successMessage = successLine,
                    )
                    repo.myExamSeries()
                        .onSuccess { r ->
                            uiState = uiState.copy(
                                examSeriesList = r.items,
                                examSeriesDummyPurchase = r.dummyPurchaseEnabled,
                            )
                        }
                        .onFailure { e ->
                            Log.w("CrackTETStudent", "myExamSeries refresh after series trial failed", e)
                            // Same merge as the paper refresh. A blank result becomes null.
                            uiState = uiState.copy(
                                errorMessage = mergeUserVisibleErrors(
                                    uiState.errorMessage,
                                    e.userVisibleMessage("Trial started but exam series could not refresh."),
                                ).ifBlank { null },
                            )
                        }
                    // Refreshed whichever endpoint started the trial. A failure here keeps the old
                    // completePaperList and adds no error message.
                    repo.myCompletePaper()
                        .onSuccess { r ->
                            uiState = uiState.copy(
                                completePaperList = r.items,
                                completePaperDummyPurchase = r.dummyPurchaseEnabled,
                            )
                        }
                }
                .onFailure { e ->
                    Log.w("CrackTETStudent", "startExamSeriesTrial failed", e)
                    uiState = uiState.copy(
                        errorMessage = e.userVisibleMessage("Could not start trial."),
                    )
                }
            // Cleared only after the start call and both list refreshes have finished, whichever
            // way they ended.
            uiState = uiState.copy(
                trialBusy = false,
            )
        }
    }

    fun beginPaperPurchase(
        paperId: Long,
        fromPendingResume: Boolean,
        paperDisplayName: String,
        onPendingPaperPurchaseChange: (paperId: Long) -> Unit,
    ) {
        viewModelScope.launch {
            beginPaperPurchaseFlow(
                paperId = paperId,
                fromPendingResume = fromPendingResume,
                paperDisplayName = paperDisplayName,
                onPendingPaperPurchaseChange = onPendingPaperPurchaseChange,
            )
        }
    }

    /**
     * Null means no checkout navigation is pending.
     */
    fun consumePaperCheckoutRequest() {
        uiState = uiState.copy(navigateToPaperCheckout = null)
    }
}
