package com.talvano.app.ui.student

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import com.talvano.app.data.StudentExamRepository
import com.talvano.app.data.exam.ExamAnswerDraftStore
import com.talvano.app.data.exam.ExamSessionLogic
import com.talvano.app.ui.common.mergeUserVisibleErrors
import com.talvano.app.ui.common.userVisibleMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class StudentPortalViewModel(application: Application, private val repo: StudentExamRepository) : AndroidViewModel(application) {
    private val examDraftStore: ExamAnswerDraftStore
    
    private val examTimer: ExamTimerClock
    
    private val examTake: ExamTakeSession
    
    /**
     * Submits the exam being taken, moves to the review or result screen and reloads
     * the exam list and results history.
     */
    suspend fun submitCurrentExam() {
        // A second call while a submit is suspended returns here, so one exam is never sent twice.
        if (uiState.examSubmitInProgress) {
            Log.w("CrackTETExam", "submitIgnored — already in progress")
            return
        }
        val id = uiState.selectedExamId ?: return
        val sessionIds = uiState.examSessionQuestionIds
        // With no session IDs the filter below would drop every answer, so submitting is blocked
        // rather than sending an empty sheet.
        if (sessionIds.isEmpty()) {
            Log.e("CrackTETExam", "submitBlocked — no session question IDs loaded")
            uiState = uiState.copy(
                errorMessage = "Exam questions are not loaded yet. Please wait and try again.",
            )
            return
        }
        // The flags are set before the first suspension so the guard above sees them; the finally
        // block always resets them, even on failure or cancellation.
        uiState = uiState.copy(isLoading = true, examSubmitInProgress = true)
        val snapExam = uiState.examDetail
        // Only answers whose question ID is in this session's set are sent; answers to other
        // questions are dropped.
        val answers = ExamSessionLogic.filterAnswersForSubmit(examTake.selectedAnswers, sessionIds)
        // The name is captured now because the success path clears examDetail before the result
        // screen needs it.
        val examNameSnapshot = snapExam?.exam?.name
        Log.i("CrackTETExam", "submitStart examId=$id answerCount=${answers.size} questionIds=${sessionIds.size}")
        try {
            repo.submitExam(id, answers).fold(
                onSuccess = { result ->
                    examDraftStore.clear(id)
                    refreshDraftExamIds()
                    Log.i("CrackTETExam", "submitSuccess examId=$id resultId=${result?.id}")
                    // Detail is reloaded unless the exam is known to be neither a practice
                    // exam nor one that shows solutions; the snapshot is the fallback.
                    val reloadDetail =
                        snapExam?.exam?.let {
                            it.is_practice_subscription_exam == true || it.show_solutions_after_submit == true
                        } ?: true
                    val reviewDetail =
                        if (reloadDetail) repo.examDetail(id).getOrNull() ?: snapExam else snapExam
                    val canOpenPostSubmitReview =
                        reviewDetail?.questions?.any { !it.correct_option.isNullOrBlank() } == true
                    val explainMap =
                        if (canOpenPostSubmitReview && reviewDetail != null) {
                            // Building the review cache is CPU work, so it runs on the Default
                            // dispatcher instead of the caller's thread.
                            withContext(Dispatchers.Default) {
                                reviewDisplayCache(reviewDetail)
                            }
                        } else {
                            // When no question has a correct option, the plain result screen is
                            // shown and no review data is kept.
                            emptyMap()
                        }
                    var nextState = uiState.copy(
                        screen = if (canOpenPostSubmitReview) "exam_review" else "result",
                        selectedExamId = null,
                        examDetail = null,
                        reviewExplainMap = explainMap,
                        examSessionQuestionIds = emptySet(),
                        selectedAnswers = emptyMap(),
                        examCurrentIndex = 0,
                        examRemainingSeconds = null,
                        resultReviewFeedback = "Exam submitted successfully.",
                        submitResult = result,
                        submitSuccessExamName = examNameSnapshot,
                        reviewExamDetail = if (canOpenPostSubmitReview) reviewDetail else null,
                        reviewSelectedAnswers = if (canOpenPostSubmitReview) answers.mapValues { it.value } else emptyMap(),
                    )
                    examTake.clear()
                    examTimer.clear()
                    val (examsRes, resultsRes) =
                        coroutineScope {
                            // Both lists load in parallel, and coroutineScope waits for both; each
                            // Result is folded on its own, so one failed refresh still keeps the
                            // other's data.
                            val examsDef = async { repo.myExams() }
                            val resultsDef = async { repo.myResults() }
                            examsDef.await() to resultsDef.await()
                        }
                    examsRes.fold(
                        onSuccess = { exams ->
                            nextState = nextState.copy(availableExams = exams)
                        },
                        onFailure = {
                            Log.w("CrackTETStudent", "myExams refresh after submit failed", it)
                            nextState = nextState.copy(
                                errorMessage = mergeUserVisibleErrors(
                                    nextState.errorMessage,
                                    userVisibleMessage(it, "Exam submitted but the exam list could not refresh."),
                                ),
                            )
                        },
                    )
                    resultsRes.fold(
                        onSuccess = { results ->
                            nextState = nextState.copy(myResults = results)
                        },
                        onFailure = {
                            Log.w("CrackTETStudent", "myResults refresh after submit failed", it)
                            nextState = nextState.copy(
                                errorMessage = mergeUserVisibleErrors(
                                    nextState.errorMessage,
                                    userVisibleMessage(it, "Exam submitted but results history could not refresh."),
                                ),
                            )
                        },
                    )
                    uiState = nextState
                },
                onFailure = { t ->
                    Log.w("CrackTETExam", "submitFailed examId=$id", t)
                    uiState = uiState.copy(errorMessage = userVisibleMessage(t, "Could not submit exam."))
                },
            )
        } finally {
            // This copies whatever state the success path wrote, so the new screen and lists
            // survive and only the two flags change.
            uiState = uiState.copy(isLoading = false, examSubmitInProgress = false)
        }
    }
}
