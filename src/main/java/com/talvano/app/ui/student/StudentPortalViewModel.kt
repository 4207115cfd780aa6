package com.talvano.app.ui.student

import android.app.Application
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.talvano.app.data.SessionManager
import com.talvano.app.data.StudentExamRepository
import com.talvano.app.data.exam.ExamAnswerDraftStore
import com.talvano.app.network.NetworkModule
import com.talvano.app.network.model.InAppPopupPayload
import com.talvano.app.payment.RazorpayCoordinator
import com.talvano.app.ui.content.CracktetContentData
import kotlinx.coroutines.launch

class StudentPortalViewModel(
    application: Application,
    private val authToken: String,
) : AndroidViewModel(application) {

    /**
     * The token is fixed when this is created, so a new token needs a new ViewModel.
     */
    internal val repo: StudentExamRepository = StudentExamRepository(NetworkModule.studentApiService(authToken))
    private val sessionManager = SessionManager.get(application)
    private val examDraftStore = ExamAnswerDraftStore(application)

    private val catalogApi = NetworkModule.catalogApiService

    var uiState by mutableStateOf(StudentPortalUiState())
        internal set

    private var examDetailLoadGeneration = 0L

    private var dismissedInAppPopupId: Long? = null

    private var resumeAttemptedForSession = false

    val examTimer = ExamTimerClock()
    val examTake = ExamTakeSession()

    init {
        refreshDraftExamIds()
        // Each load runs in its own coroutine, so a slow or failed fetch does not hold up the
        // others.
        viewModelScope.launch {
            loadMahatetExamDate()
        }
        viewModelScope.launch {
            loadMahatetNotices()
        }
        viewModelScope.launch {
            // Payment events are collected for the whole life of the ViewModel.
            RazorpayCoordinator.events.collect { ev -> handleRazorpayEvent(ev) }
        }
    }

    private suspend fun loadMahatetExamDate() {
        // A blank exam_date becomes null. On success that null still overwrites any earlier date
        // in the state.
        runCatching { catalogApi.mahatetExam().data.exam_date?.takeIf { it.isNotBlank() } }
            .onSuccess { examDate ->
                uiState = uiState.copy(mahatetCatalogExamDate = examDate)
                Log.i(
                    "CrackTETStudent",
                    "MAHATET catalog exam_date=${examDate ?: "(empty — client default)"}",
                )
            }.onFailure {
                Log.w("CrackTETStudent", "MAHATET catalog exam_date fetch failed", it)
            }
    }

    /** Reloads the catalog exam date and suspends until it has been applied. */
    suspend fun refreshMahatetExamDateNow() {
        loadMahatetExamDate()
    }

    fun refreshMahatetExamDate() {
        viewModelScope.launch { loadMahatetExamDate() }
    }

    private suspend fun loadMahatetNotices() {
        uiState = uiState.copy(mahatetNoticesLoading = true)
        runCatching { catalogApi.mahatetNotices().data }
            .onSuccess { rows ->
                uiState = uiState.copy(
                    mahatetNoticesLoading = false,
                    mahatetNoticesCatalog = CracktetContentData.tetUpdatesFromNotices(rows),
                )
            }
            .onFailure {
                Log.w("CrackTETStudent", "MAHATET catalog notices fetch failed", it)
                // The loading flag is cleared on failure as well, so the earlier notices catalog
                // stays in place.
                uiState = uiState.copy(mahatetNoticesLoading = false)
            }
    }

    fun refreshMahatetNotices() {
        viewModelScope.launch { loadMahatetNotices() }
    }

    fun activeInAppPopup(): InAppPopupPayload? {
        val p = uiState.promotionsPayload?.inAppPopup ?: return null
        // An id of zero or below is treated as no popup, so it is never shown.
        if (p.id <= 0L) return null
        // Only the last dismissed id is remembered, and only in memory. A popup with a new id
        // shows again, and the dismissal is lost when the ViewModel is recreated.
        if (dismissedInAppPopupId == p.id) return null
        return p
    }

    fun dismissInAppPopup(popupId: Long) {
        dismissedInAppPopupId = popupId
    }
}
