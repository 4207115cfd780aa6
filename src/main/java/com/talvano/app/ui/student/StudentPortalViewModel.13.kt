package com.talvano.app.ui.student

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.talvano.app.data.StudentExamRepository
import com.talvano.app.ui.common.mergeUserVisibleErrors
import com.talvano.app.ui.common.userVisibleMessage
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

// This file shows part of the class StudentPortalViewModel. This part holds the
// dummy exam series purchase flow: it applies the demo unlock, reloads the exam
// lists and payment history, and reports failures to the log and the UI state.
// Members used here but declared in other parts of the class:
//   var uiState: StudentPortalUiState
class StudentPortalViewModel(application: Application) : AndroidViewModel(application) {
    private val repo = StudentExamRepository()

    /**
     * Applies the demo unlock for seriesId, then refreshes the student's lists; shopPurchaseing
     * stays true until every step below has finished.
     */
    fun requestDummyExamSeriesPurchase(seriesId: Long) {
        viewModelScope.launch {
            // Clears earlier messages so a stale error or success text never shows beside this
            // attempt's result.
            uiState = uiState.copy(shopPurchaseing = true, errorMessage = null, dummyPurchaseSuccessMessage = null)
            // Treated as a complete paper if the id is in completePaperList or its series entry is
            // flagged; an id in neither list uses the exam series call.
            val completePaperPurchase = uiState.completePaperList.any { it.id == seriesId } ||
                uiState.examSeriesList.find { it.id == seriesId }?.is_complete_paper == true
            val result = if (completePaperPurchase) {
                repo.dummyCompletePaperPurchase(seriesId)
            } else {
                repo.dummyExamSeriesPurchase(seriesId)
            }
            result
                .onSuccess { msg ->
                    // Collect all refresh results into one state and publish it once at the end.
                    var updated = uiState.copy(
                        dummyPurchaseSuccessMessage = msg.ifBlank {
                            "Demo unlock applied. No real payment was taken."
                        },
                    )
                    // The three refreshes run concurrently, and this scope returns only after all
                    // of them have completed.
                    val refresh = coroutineScope {
                        val exams = async { repo.myExams() }
                        val series = async { repo.myExamSeries() }
                        val payments = async { repo.myPayments() }
                        Triple(exams.await(), series.await(), payments.await())
                    }
                    val (examsRes, seriesRes, paymentRes) = refresh
                    examsRes
                        .onSuccess { lists ->
                            updated = updated.copy(exams = lists)
                        }
                        .onFailure { e ->
                            Log.w("CrackTETStudent", "myExams refresh after dummy series purchase failed", e)
                            // Merged rather than replaced, so each failed refresh adds its own
                            // message to any earlier one.
                            updated = updated.copy(
                                errorMessage = updated.errorMessage.mergeUserVisibleErrors(
                                    e.userVisibleMessage("Demo unlock applied but your exam list could not refresh."),
                                ),
                            )
                        }
                    seriesRes
                        .onSuccess { result ->
                            updated = updated.copy(
                                examSeriesList = result.items,
                                dummyPurchaseEnabled = result.dummyPurchaseEnabled,
                            )
                        }
                        .onFailure { e ->
                            Log.w("CrackTETStudent", "myExamSeries refresh after dummy series purchase failed", e)
                            updated = updated.copy(
                                errorMessage = updated.errorMessage.mergeUserVisibleErrors(
                                    e.userVisibleMessage("Demo unlock applied but exam series could not refresh."),
                                ),
                            )
                        }
                    // Called after the other three; a failure here leaves completePaperList
                    // unchanged and adds no error message.
                    repo.myCompletePaper()
                        .onSuccess { result ->
                            updated = updated.copy(
                                completePaperList = result.items,
                                completePaperDummyPurchaseEnabled = result.dummyPurchaseEnabled,
                            )
                        }
                    paymentRes
                        .onSuccess { payload ->
                            updated = updated.copy(paymentHistory = payload)
                        }
                        .onFailure { e ->
                            Log.w("CrackTETStudent", "myPayments refresh after dummy series purchase failed", e)
                            updated = updated.copy(
                                errorMessage = updated.errorMessage.mergeUserVisibleErrors(
                                    e.userVisibleMessage("Demo unlock applied but payment history could not refresh."),
                                ),
                            )
                        }
                    // Publishes one combined state, so the UI never sees a half-refreshed mix. It
                    // is built from the state read before the refreshes, so any other uiState
                    // change made meanwhile is overwritten.
                    uiState = updated
                }
                .onFailure { e ->
                    Log.w("CrackTETStudent", "dummyExamSeriesPurchase failed", e)
                    uiState = uiState.copy(
                        errorMessage = e.userVisibleMessage("Demo unlock is not available."),
                    )
                }
            // Runs after both the success and failure branches, so the purchase flag is always
            // reset.
            uiState = uiState.copy(shopPurchaseing = false)
        }
    }

}
