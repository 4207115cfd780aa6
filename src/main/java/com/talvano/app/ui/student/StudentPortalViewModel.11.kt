package com.talvano.app.ui.student

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import com.talvano.app.ui.common.mergeUserVisibleErrors
import com.talvano.app.ui.common.userVisibleMessage
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class StudentPortalViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Reloads the four dashboard sections, keeping sections that loaded even if others fail. Their
     * errors are merged into one message, and isLoading is cleared in every outcome.
     */
    suspend fun refreshDashboardSnapshot() {
        var snapshotError: String? = null
        setUiState(
            uiState.copy(
                isLoading = true
            )
        )
        // Set before the try so the catch can still build on the latest known state.
        var next = uiState
        try {
            refreshMahatetExamDateNow()
            // The four dashboard sections load in parallel; each result is applied on its own,
            // so one failed call leaves the other sections updated.
            val bundle = coroutineScope {
                // If a fetch throws instead of returning a failed Result, coroutineScope cancels
                // the other fetches and control goes to the catch.
                val examsDeferred = async { fetchExamsResult() }
                val papersDeferred = async { fetchPapersResult() }
                val promosDeferred = async { fetchPromotionsResult() }
                val seriesDeferred = async { fetchSeriesResult() }
                BootstrapFetchBundle(
                    exams = examsDeferred.await(),
                    papers = papersDeferred.await(),
                    series = seriesDeferred.await(),
                    promotions = promosDeferred.await(),
                )
            }
            // Re-read after the awaits so changes made to uiState during the fetches are kept, not
            // overwritten by the older snapshot.
            next = uiState

            bundle.exams.onSuccess { exams ->
                    next = next.copy(exams = exams)
                }.onFailure { e ->
                    Log.w("CrackTETStudent", "refreshDashboardSnapshot: myExams failed", e)
                    snapshotError = mergeUserVisibleErrors(snapshotError, userVisibleMessage(e, "Could not refresh exams."))
                }

            bundle.papers.onSuccess { papersResult ->
                    next = next.copy(
                        papers = papersResult.items,
                        dummyPurchaseEnabled = papersResult.dummyPurchaseEnabled
                    )
                }.onFailure { e ->
                    Log.w("CrackTETStudent", "refreshDashboardSnapshot: mySubscriptionPapers failed", e)
                    snapshotError = mergeUserVisibleErrors(snapshotError, userVisibleMessage(e, "Could not refresh papers."))
                }

            bundle.series.onSuccess { seriesResult ->
                    next = next.copy(
                        series = seriesResult.items,
                        seriesDummyPurchaseEnabled = seriesResult.dummyPurchaseEnabled
                    )
                }.onFailure { e ->
                    Log.w("CrackTETStudent", "refreshDashboardSnapshot: myExamSeries failed", e)
                    snapshotError = mergeUserVisibleErrors(snapshotError, userVisibleMessage(e, "Could not refresh exam series."))
                }

            bundle.promotions.onSuccess { promotions ->
                    next = next.copy(promotions = promotions)
                }.onFailure { e ->
                    Log.w("CrackTETStudent", "refreshDashboardSnapshot: myPromotions failed", e)
                    snapshotError = mergeUserVisibleErrors(snapshotError, userVisibleMessage(e, "Could not refresh offers."))
                }

            // An existing errorMessage is kept and merged with this refresh's errors; a blank
            // result is stored as null.
            val mergedError = mergeUserVisibleErrors(next.errorMessage, snapshotError ?: "")
            next = next.copy(
                errorMessage = mergedError.takeIf { it.isNotBlank() }
            )
            setUiState(next)
        } catch (e: Exception) {
            Log.e("CrackTETStudent", "refreshDashboardSnapshot failed", e)
            val mergedError = mergeUserVisibleErrors(next.errorMessage, userVisibleMessage(e, "Could not refresh dashboard."))
            next = next.copy(
                isLoading = false,
                errorMessage = mergedError.takeIf { it.isNotBlank() }
            )
            setUiState(next)
        } finally {
            // Success leaves isLoading true from the first copy, so this is what turns it off.
            setUiState(uiState.copy(isLoading = false))
        }
    }

    fun clearError() = setUiState(uiState.copy(errorMessage = null))
}
