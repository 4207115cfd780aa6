package com.talvano.app.ui.student

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.talvano.app.data.exam.ExamAnswerDraftStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StudentPortalViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * Incremented on every beginExam, so each start, fresh or resumed, gets a new number, which is
     * also logged.
     */
    private var examDetailLoadGeneration = 0L

    private val examDraftStore = ExamAnswerDraftStore(app)

    private val examTake = ExamTakeSession()

    private val examTimer = ExamTimerClock()

    fun refreshDraftExamIds() {
        viewModelScope.launch(Dispatchers.IO) {
            val ids = examDraftStore.draftExamIds()
            withContext(Dispatchers.Main.immediate) {
                setUiState(uiState.copy(draftExamIds = ids))
            }
        }
    }

    fun beginExam(examId: Long, forceFresh: Boolean = false) {
        val listExam = uiState.exams.firstOrNull { it.id == examId }
        // coming_soon is nullable, so only an explicit true blocks the exam. An exam missing from
        // the list is not blocked here.
        if (listExam != null && (listExam.coming_soon == true || listExam.questions_count == 0)) {
            setUiState(
                uiState.copy(
                    examDetailError = "Coming soon",
                ),
            )
            return
        }
        examDetailLoadGeneration += 1L
        // Resume only when a saved draft exists and the caller did not force a fresh start.
        // Otherwise the old draft is cleared before the state reset.
        val resume = !forceFresh && examDraftStore.hasDraft(examId)
        if (!resume) {
            examDraftStore.clear(examId)
        }
        Log.i(
            "CrackTETExam",
            "beginExam examId=$examId resume=$resume forceFresh=$forceFresh generation=$examDetailLoadGeneration",
        )
        // A resumed exam skips the instructions and loads the detail at once. A fresh start waits
        // for confirmExamInstructions to load it.
        setUiState(
            uiState.copy(
                selectedTab = if (resume) "take" else "instructions",
                selectedExamId = examId,
                currentQuestionIndex = 0,
                examAnswerSaveError = null,
                examDetail = null,
                selectedAnswers = emptyMap(),
                markedForReview = emptySet(),
                answerSyncStatus = emptyMap(),
                remainingSeconds = null,
                examSubmitInProgress = false,
                examResponse = null,
                examResponseDetails = emptyMap(),
                draftExamIds =
                    if (resume) {
                        uiState.draftExamIds
                    } else {
                        // The draft was just cleared, so drop this id locally instead of waiting
                        // for refreshDraftExamIds.
                        uiState.draftExamIds - examId
                    },
            ),
        )
        examTake.clear()
        examTimer.clear()
        if (resume) {
            viewModelScope.launch {
                loadExamDetailForSelection()
            }
        }
    }

    fun confirmExamInstructions() {
        val examId = uiState.selectedExamId ?: return
        // Only the instructions tab can confirm, so a repeated call does not reload the detail.
        if (uiState.selectedTab != "instructions") return
        Log.i("CrackTETExam", "confirmExamInstructions examId=$examId")
        setUiState(
            uiState.copy(
                selectedTab = "take",
                examDetail = null,
            ),
        )
        examTake.clear()
        examTimer.clear()
        viewModelScope.launch {
            loadExamDetailForSelection()
        }
    }

    fun leaveTakeSession(clearDraft: Boolean = false) {
        val examId = uiState.selectedExamId
        if (clearDraft) {
            examId?.let(examDraftStore::clear)
        } else {
            // This must run before the state reset below, because it reads selectedExamId,
            // examDetail and examTake and returns early once they are cleared.
            persistExamDraftIfActive()
        }
        setUiState(
            uiState.copy(
                selectedExamId = null,
                examDetail = null,
                selectedAnswers = emptyMap(),
                markedForReview = emptySet(),
                answerSyncStatus = emptyMap(),
                currentQuestionIndex = 0,
                remainingSeconds = null,
                examSubmitInProgress = false,
                examResponse = null,
                examResponseDetails = emptyMap(),
            ),
        )
        examTake.clear()
        examTimer.clear()
        refreshDraftExamIds()
    }

    fun persistExamDraftIfActive() {
        val examId = uiState.selectedExamId ?: return
        val detail = uiState.examDetail ?: return
        if (uiState.selectedTab != "take" || uiState.examSubmitInProgress) return
        val questionIds = detail.questions.map { it.id }
        if (questionIds.isEmpty()) return
        val seconds =
            examTimer.seconds.takeIf { it > 0 } ?: uiState.remainingSeconds
        // These are read before the launch because callers clear examTake right after this
        // returns.
        val answers = examTake.selectedAnswers
        val questionIndex = examTake.currentQuestion
        viewModelScope.launch(Dispatchers.IO) {
            examDraftStore.save(
                examId = examId,
                answers = answers,
                questionIndex = questionIndex,
                remainingSeconds = seconds,
                questionIds = questionIds,
            )
        }
    }

    /**
     * Per-second tick. Touches only [examTimer] (not the UI state) except when the timer
     * expires and triggers an auto-submit.
     */
    fun tickExamTimer() {
        if (uiState.selectedTab != "take" || uiState.examDetail == null) return
        if (uiState.examSubmitInProgress) return
        // Neither the running timer nor the stored value has time left, so there is nothing to
        // count.
        if (examTimer.seconds <= 0 && (uiState.remainingSeconds ?: 0) <= 0) return

        if (examTimer.seconds <= 0) {
            // After clear() the timer starts again from the UI value. For example, 1800 stored
            // seconds continue from 1800.
            examTimer.set(uiState.remainingSeconds ?: return)
        }
        val expired = examTimer.tick()
        if (expired) {
            Log.i("CrackTETExam", "timerExpired examId=${uiState.selectedExamId} — auto-submit")
            // Ticks never write the UI state, so the display is set to 0 here before the submit.
            setUiState(uiState.copy(remainingSeconds = 0))
            viewModelScope.launch {
                submitCurrentExam()
            }
        }
    }

    fun applyNavigation(
        toTab: String,
        resetTake: Boolean = false,
        clearPayment: Boolean = true,
        clearDraft: Boolean = false,
    ) {
        // Leaving the instructions/take flow for any other tab ends the exam session.
        val leavingTake =
            (uiState.selectedTab == "take" || uiState.selectedTab == "instructions") &&
                toTab != "take" && toTab != "instructions"
        // The session is reset when the caller asks or when the exam flow is left.
        val shouldResetTake = resetTake || leavingTake
        val webRoute = StudentPortalDestination.Web.route
        var next =
            uiState.copy(
                selectedTab = toTab,
                paymentExamId = if (clearPayment && toTab != "payment") null else uiState.paymentExamId,
                paymentSeriesId =
                    if (clearPayment && toTab != "exam_series_purchase") null else uiState.paymentSeriesId,
                inAppBrowserUrl = if (toTab != webRoute) null else uiState.inAppBrowserUrl,
                inAppBrowserTitle = if (toTab == webRoute) uiState.inAppBrowserTitle else null,
            )
        if (shouldResetTake) {
            val examId = uiState.selectedExamId
            if (clearDraft) {
                examId?.let(examDraftStore::clear)
            } else if (uiState.selectedTab == "take") {
                // This is called before setUiState(next), while the tab is still "take". Otherwise
                // the tab check in persistExamDraftIfActive would skip the save.
                persistExamDraftIfActive()
            }
            next =
                next.copy(
                    selectedExamId = null,
                    examDetail = null,
                    selectedAnswers = emptyMap(),
                    markedForReview = emptySet(),
                    answerSyncStatus = emptyMap(),
                    currentQuestionIndex = 0,
                    remainingSeconds = null,
                    examSubmitInProgress = false,
                    examResponse = null,
                    examResponseDetails = emptyMap(),
                )
            examTake.clear()
            examTimer.clear()
        }
        setUiState(next)
        if (shouldResetTake) {
            refreshDraftExamIds()
        }
        if (toTab == "tet_updates") {
            refreshMahatetNotices()
        }
    }
}
