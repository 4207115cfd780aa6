package com.talvano.app.ui.student

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.talvano.app.data.StudentExamRepository
import com.talvano.app.ui.common.userVisibleMessage

class StudentPortalViewModel(application: Application) : AndroidViewModel(application) {

    private val repo: StudentExamRepository

    suspend fun refreshPaymentsOnly() {
        // Each update copies uiState as it is at that moment, after the suspending call, so fields
        // changed elsewhere in the meantime are kept.
        uiState = uiState.copy(paymentsLoading = true)
        repo.myPayments()
            .onSuccess { p ->
                uiState = uiState.copy(
                    paymentHistory = p,
                )
            }
            .onFailure { e ->
                android.util.Log.w("CrackTETStudent", "refreshPaymentsOnly failed", e)
                // All four refreshes write the same dashboardError, so the latest failure replaces
                // any earlier message, and a later success does not clear it.
                uiState = uiState.copy(
                    dashboardError = e.userVisibleMessage("Could not load payment history.")
                )
            }
        // Reached after both success and failure, so the spinner clears either way; on failure the
        // previous paymentHistory stays on screen.
        uiState = uiState.copy(paymentsLoading = false)
    }

    suspend fun refreshPromotionsOnly() {
        uiState = uiState.copy(promotionsLoading = true)
        repo.myPromotions()
            .onSuccess { p ->
                uiState = uiState.copy(
                    promotionsPayload = p,
                )
            }
            .onFailure { e ->
                android.util.Log.w("CrackTETStudent", "refreshPromotionsOnly failed", e)
                uiState = uiState.copy(
                    dashboardError = e.userVisibleMessage("Could not load offers.")
                )
            }
        uiState = uiState.copy(promotionsLoading = false)
    }

    suspend fun refreshLeaderboardOnly(period: String? = null) {
        // A null period reuses the stored one, so callers can refresh without knowing the current
        // selection.
        val p = period ?: uiState.leaderboardPeriod
        // The period is stored before the request and stays even if it fails.
        uiState =
            uiState.copy(leaderboardLoading = true, leaderboardPeriod = p)
        repo.myLeaderboard(period = p)
            .onSuccess { lb ->
                uiState = uiState.copy(
                    leaderboardPayload = lb,
                )
            }
            .onFailure { e ->
                android.util.Log.w("CrackTETStudent", "refreshLeaderboardOnly failed", e)
                uiState = uiState.copy(
                    dashboardError = e.userVisibleMessage("Could not load leaderboard.")
                )
            }
        uiState = uiState.copy(leaderboardLoading = false)
    }

    suspend fun refreshPerformanceReportOnly(period: String? = null) {
        val p = period ?: uiState.performanceReportPeriod
        uiState = uiState.copy(
            performanceReportLoading = true,
            performanceReportPeriod = p,
        )
        repo.myAnalyticsReport(p)
            .onSuccess { report ->
                uiState = uiState.copy(
                    performanceReportPayload = report,
                )
            }
            .onFailure { e ->
                android.util.Log.w("CrackTETStudent", "refreshPerformanceReportOnly failed", e)
                uiState = uiState.copy(
                    dashboardError = e.userVisibleMessage("Could not load performance report.")
                )
            }
        uiState = uiState.copy(performanceReportLoading = false)
    }

}
