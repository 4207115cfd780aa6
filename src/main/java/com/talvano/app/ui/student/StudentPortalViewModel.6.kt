package com.talvano.app.ui.student

import android.app.Application
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import com.talvano.app.data.SessionManager
import com.talvano.app.data.StudentExamRepository
import com.talvano.app.ui.common.userVisibleMessage
import com.talvano.app.ui.shell.PortalDeepLink
import java.net.URI

/**
 * Student portal state and navigation, kept outside UI composables.
 */
class StudentPortalViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Init blocks and property initializers run in declaration order, so this must stay above
     * `repo`, whose initializer calls `CrackTetService.studentApi()`.
     */
    init {
        CrackTetService.init(getApplication())
    }

    private val sessionManager = SessionManager(application)
    private val repo = StudentExamRepository(CrackTetService.studentApi())

    /**
     * Every change replaces the whole state with `copy`, so Compose sees a new value and
     * recomposes.
     */
    var uiState by mutableStateOf(StudentPortalUiState())
        private set

    // --- session bootstrap ---

    fun determineStartTab(): StudentPortalDestination = when {
        // The user needs both a login and a portal-type session to reach Dashboard. Otherwise the
        // start tab is Login.
        !sessionManager.isLoggedIn -> StudentPortalDestination.Login
        !sessionManager.isPortalType -> StudentPortalDestination.Login
        else -> StudentPortalDestination.Dashboard
    }

    fun applyNavigation(
        destination: StudentPortalDestination,
        resetTake: Boolean = false,
        clearPayment: Boolean = true,
        clearDraft: Boolean = false
    ) {
        val route = destination.route
        applyNavigation(route, resetTake, clearPayment, clearDraft)
    }

    /**
     * System back inside the logged-in shell: moves to the parent destination of the current tab.
     */
    fun handleSystemBackWithinShell() {
        when (StudentPortalDestination.fromRoute(uiState.selectedTab)) {
            StudentPortalDestination.Payment -> {
                applyNavigation(StudentPortalDestination.ExamList)
            }
            StudentPortalDestination.ExamSeriesPurchase -> {
                // Series listed under complete papers go back there; any other series goes back to the series list.
                val selectedId = uiState.paymentSeriesId
                // This depends on `completePaperList` already being loaded. If it is empty, back
                // goes to ExamSeries even for a complete-paper series.
                val fromComplete = selectedId != null && uiState.completePaperList.any { it.id == selectedId }
                applyNavigation(
                    if (fromComplete) StudentPortalDestination.CompletePaper else StudentPortalDestination.ExamSeries
                )
            }
            StudentPortalDestination.CompletePaper,
            StudentPortalDestination.ExamSeries,
            StudentPortalDestination.MyExams -> {
                applyNavigation(StudentPortalDestination.ExamList)
            }
            StudentPortalDestination.SyllabusPaper1,
            StudentPortalDestination.SyllabusPaper2 -> {
                applyNavigation(StudentPortalDestination.AboutMahatet)
            }
            StudentPortalDestination.Faq,
            StudentPortalDestination.TetUpdates,
            StudentPortalDestination.LegalPrivacy,
            StudentPortalDestination.LegalTerms -> {
                applyNavigation(StudentPortalDestination.Dashboard)
            }
            StudentPortalDestination.Web -> {
                closeInAppWebPage()
            }
            StudentPortalDestination.ExamInstructions,
            StudentPortalDestination.TakeExam -> {
                // Leaving an exam mid-take or from its instructions also resets the take state.
                applyNavigation(StudentPortalDestination.ExamList, resetTake = true)
            }
            StudentPortalDestination.ExamReview -> {
                applyNavigation(StudentPortalDestination.Result)
            }
            else -> applyNavigation(StudentPortalDestination.Dashboard)
        }
    }

    fun handleSystemBack() {
        when (StudentPortalDestination.fromRoute(uiState.selectedTab)) {
            // On Login and Register the state is left unchanged.
            StudentPortalDestination.Login,
            StudentPortalDestination.Register -> Unit
            StudentPortalDestination.Payment -> applyNavigation(StudentPortalDestination.ExamList)
            StudentPortalDestination.ExamList -> applyNavigation(StudentPortalDestination.PaymentHistory)
            StudentPortalDestination.ExamSeries -> applyNavigation(StudentPortalDestination.PaymentHistory)
            StudentPortalDestination.CompletePaper -> applyNavigation(StudentPortalDestination.PaymentHistory)
            StudentPortalDestination.Web -> closeInAppWebPage()
            StudentPortalDestination.SyllabusPaper1,
            StudentPortalDestination.SyllabusPaper2 -> applyNavigation(StudentPortalDestination.AboutMahatet)
            StudentPortalDestination.Faq,
            StudentPortalDestination.TetUpdates,
            StudentPortalDestination.LegalPrivacy,
            StudentPortalDestination.LegalTerms -> applyNavigation(StudentPortalDestination.Dashboard)
            else -> applyNavigation(StudentPortalDestination.Dashboard)
        }
    }

    fun openInAppWebPage(rawUrl: String, title: String? = null) {
        val fullUrl = PortalDeepLink.absoluteUrl(rawUrl, "https://www.studyhub.example/")
        val host = runCatching { URI(fullUrl).host }.getOrNull()?.removePrefix("www.")
        uiState = uiState.copy(
            selectedTab = StudentPortalDestination.Web.route,
            webPageUrl = fullUrl,
            webPageTitle = title?.takeIf { it.isNotBlank() } ?: host,
        )
    }

    /**
     * Closing always lands on Dashboard, whichever tab opened the page.
     */
    fun closeInAppWebPage() {
        uiState = uiState.copy(
            selectedTab = StudentPortalDestination.Dashboard.route,
            webPageUrl = null,
            webPageTitle = null,
        )
    }

    fun openExamPayment(examId: Long) {
        uiState = uiState.copy(
            paymentExamId = null,
            selectedTab = StudentPortalDestination.Plans.route,
            operationMessage = "Unlock this exam with a paper plan or exam-series subscription.",
        )
    }

    fun openExamSeriesPurchase(seriesId: Long) {
        uiState = uiState.copy(
            paymentSeriesId = seriesId,
            selectedTab = "exam_series_purchase",
        )
    }

    fun setSelectedExamId(id: Long?) {
        uiState = uiState.copy(selectedExamId = id)
    }

    fun setPaymentExamId(id: Long?) {
        uiState = uiState.copy(paymentExamId = id)
    }

    /**
     * A null argument keeps the current field, while an empty string clears it.
     */
    fun updateProfileDraft(
        name: String? = null,
        dob: String? = null,
        address: String? = null,
        mobile: String? = null,
        email: String? = null
    ) {
        uiState = uiState.copy(
            profileName = name ?: uiState.profileName,
            profileDob = dob ?: uiState.profileDob,
            profileAddress = address ?: uiState.profileAddress,
            profileMobile = mobile ?: uiState.profileMobile,
            profileEmail = email ?: uiState.profileEmail
        )
    }

    suspend fun saveProfileDraftToServer() {
        // Old messages are cleared before the call, so only this attempt's outcome is shown.
        uiState = uiState.copy(loading = true, operationMessage = null, error = null)
        val nameText = uiState.profileName.trim()
        val emailText = uiState.profileEmail.trim()
        val mobileText = uiState.profileMobile.trim()
        val dobText = uiState.profileDob.trim()
        val addressText = uiState.profileAddress.trim()
        // Fields are trimmed before sending, and on success they are replaced with the server's
        // values.
        repo.updateProfile(nameText, emailText, mobileText, dobText, addressText).onSuccess { payload ->
            uiState = uiState.copy(
                selectedTab = "dashboard",
                profileName = payload.name,
                profileEmail = payload.email,
                profileMobile = payload.mobile_number,
                profileDob = payload.date_of_birth,
                profileAddress = payload.address,
                operationMessage = "Profile updated in database."
            )
            // The saved session copy mirrors the server response, not the local draft.
            sessionManager.saveProfile(
                payload.name,
                payload.date_of_birth,
                payload.address,
                payload.mobile_number,
                payload.email
            )
        }.onFailure { err ->
            Log.w(TAG, "updateProfile failed", err)
            uiState = uiState.copy(error = userVisibleMessage(err, "Could not update profile."))
        }
        // This is reached after either branch, so loading ends whether the update succeeded or
        // failed.
        uiState = uiState.copy(loading = false)
    }

    suspend fun updateMyPassword(currentPassword: String, newPassword: String, newPasswordConfirmation: String) {
        // These checks run before `loading` is set, so a rejected input never shows a spinner. The
        // length check applies to the untrimmed new password.
        if (newPassword.length < 8) {
            uiState = uiState.copy(error = "Password must be at least 8 characters.")
            return
        }
        if (newPassword != newPasswordConfirmation) {
            uiState = uiState.copy(error = "New passwords do not match.")
            return
        }
        uiState = uiState.copy(loading = true, operationMessage = null, error = null)
        // A blank current password, such as "  ", is sent as null rather than as an empty string.
        val repositoryCurrentPassword = currentPassword.trim().ifEmpty { null }
        repo.updateMyPassword(
            repositoryCurrentPassword,
            newPassword,
            newPasswordConfirmation,
        ).onSuccess { message ->
            uiState = uiState.copy(operationMessage = message.ifBlank { "Password updated successfully." })
        }.onFailure { err ->
            Log.w(TAG, "updateMyPassword failed", err)
            uiState = uiState.copy(error = userVisibleMessage(err, "Could not update password."))
        }
        uiState = uiState.copy(loading = false)
    }

    companion object {
        private const val TAG = "CrackTETStudent"
    }
}
