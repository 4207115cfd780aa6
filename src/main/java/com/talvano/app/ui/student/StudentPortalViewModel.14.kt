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

class StudentPortalViewModel(application: Application) : AndroidViewModel(application) {
    private val repo = StudentExamRepository.getInstance(application)

    fun requestDummyPaperPurchase(paperId: Long) {
        viewModelScope.launch {
            setUiState(uiState.copy(dummyPurchaseLoading = true))
            val purchase = repo.dummySubscriptionPaperPurchase(paperId)
            purchase.onSuccess { message ->
                var next = uiState.copy(
                    successMessage = message.ifBlank { "Demo unlock applied. No real payment was taken." },
                )
                // Refresh papers, exams and payments together after the unlock.
                val (papersResult, examsResult, paymentsResult) = coroutineScope {
                    // The three refreshes run concurrently inside one scope, and the block waits
                    // for all of them before any result is applied.
                    val papers = async { repo.mySubscriptionPapers() }
                    val exams = async { repo.myExams() }
                    val payments = async { repo.myPayments() }
                    Triple(papers.await(), exams.await(), payments.await())
                }
                // Each refresh is applied or reported on its own, so a failed one still lets the
                // others update the screen. Failure messages are merged in the order papers,
                // exams, payments.
                papersResult.onSuccess { result ->
                    next = next.copy(
                        subscriptionPapers = result.items,
                        dummyPaperPurchaseEnabled = result.dummyPurchaseEnabled,
                    )
                }
                papersResult.exceptionOrNull()?.let { e ->
                    Log.w("CrackTETStudent", "mySubscriptionPapers refresh after dummy paper purchase failed", e)
                    // This merges with any error already in the state rather than replacing it.
                    next = next.copy(
                        errorMessage = mergeUserVisibleErrors(
                            next.errorMessage,
                            userVisibleMessage(e, "Demo unlock applied but papers could not refresh."),
                        ),
                    )
                }
                examsResult.onSuccess { list ->
                    next = next.copy(studentExams = list)
                }
                examsResult.exceptionOrNull()?.let { e ->
                    Log.w("CrackTETStudent", "myExams refresh after dummy paper purchase failed", e)
                    next = next.copy(
                        errorMessage = mergeUserVisibleErrors(
                            next.errorMessage,
                            userVisibleMessage(e, "Demo unlock applied but your exam list could not refresh."),
                        ),
                    )
                }
                paymentsResult.onSuccess { payload ->
                    next = next.copy(paymentHistory = payload)
                }
                paymentsResult.exceptionOrNull()?.let { e ->
                    Log.w("CrackTETStudent", "myPayments refresh after dummy paper purchase failed", e)
                    next = next.copy(
                        errorMessage = mergeUserVisibleErrors(
                            next.errorMessage,
                            userVisibleMessage(e, "Demo unlock applied but payment history could not refresh."),
                        ),
                    )
                }
                // The whole refresh is published in one state update, not three.
                setUiState(next)
            }
            purchase.exceptionOrNull()?.let { e ->
                Log.w("CrackTETStudent", "dummySubscriptionPaperPurchase failed", e)
                // A failed unlock replaces any earlier error instead of merging with it.
                setUiState(uiState.copy(errorMessage = userVisibleMessage(e, "Demo unlock is not available.")))
            }
            // This runs after both the success and failure paths and re-reads uiState, so it
            // clears loading without dropping the message set above.
            setUiState(uiState.copy(dummyPurchaseLoading = false))
        }
    }

    fun repository(): StudentExamRepository = repo
}
