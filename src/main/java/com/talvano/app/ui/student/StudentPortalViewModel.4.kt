package com.talvano.app.ui.student

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import com.talvano.app.data.StudentExamRepository
import com.talvano.app.data.exam.ExamAnswerDraftStore
import com.talvano.app.data.exam.ExamSessionLogic
import com.talvano.app.ui.common.userVisibleMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StudentPortalViewModel(application: Application) : AndroidViewModel(application) {

    internal val repo = StudentExamRepository(application.applicationContext)
    private val examDraftStore = ExamAnswerDraftStore(application.applicationContext)
    private val examTimer = ExamTimerClock()
    private val examTake = ExamTakeSession()
    private var examDetailLoadGeneration = 0L

    // Loads the payload for the selected exam, restores answers from the running session or the
    // saved draft, and publishes the take state. The generation counter drops superseded loads.
    suspend fun loadExamDetailForSelection() {
        val examId = uiState.selectedExamId ?: return
        // Each call takes a new generation before any suspension, so a result that arrives after a
        // newer load has started sees a mismatch and is dropped.
        val loadGen = ++examDetailLoadGeneration
        Log.i("CrackTETExam", "loadExamDetail start examId=$examId generation=$loadGen")
        uiState = uiState.copy(
            examDetailLoading = true,
            errorMessage = null,
        )
        try {
            repo.examDetail(examId)
                .onSuccess { payload ->
                    if (loadGen != examDetailLoadGeneration) {
                        Log.w("CrackTETExam", "loadExamDetail ignored stale generation=$loadGen")
                        return@onSuccess
                    }
                    // The selection can change without a new load bumping the generation, so it is
                    // checked on its own.
                    if (uiState.selectedExamId == null || uiState.selectedExamId != examId) {
                        Log.w("CrackTETExam", "loadExamDetail ignored — selectedExamId changed")
                        return@onSuccess
                    }
                    val questionIds = payload.questions.map { it.id }
                    // A payload with no questions and no result is shown as "Coming soon". The
                    // view goes back to the list and the take session and timer are reset.
                    if (questionIds.isEmpty() && payload.result == null) {
                        uiState = uiState.copy(
                            selectedTab = "list",
                            selectedExamId = null,
                            examDetail = null,
                            examDetailLoading = false,
                            infoMessage = "Coming soon",
                            errorMessage = null,
                        )
                        examTake.clear()
                        examTimer.clear()
                        Log.i("CrackTETExam", "loadExamDetail coming soon examId=$examId (no questions)")
                        return@onSuccess
                    }
                    val validIds = questionIds.toSet()
                    val draft = withContext(Dispatchers.IO) {
                        examDraftStore.load(examId, questionIds)
                    }
                    var answers = ExamSessionLogic.filterValidAnswers(
                        examTake.selectedAnswers,
                        validIds,
                    )
                    // Answers kept from the running session, limited to this payload's question
                    // ids, win over the draft. The draft fills in only when none of them remain.
                    if (answers.isEmpty() && draft != null) {
                        answers = draft.answers.mapValues { it.value }
                    }
                    val durationSeconds =
                        ((payload.exam.duration_minutes ?: 30) * 60)
                    val initialQuestion = ExamSessionLogic.coerceQuestionIndex(
                        draft?.currentQuestion ?: examTake.currentQuestion,
                        questionIds.size,
                    )
                    // The clock comes first from the draft, then the value already shown, then the
                    // exam length. A missing duration_minutes means 30, so 30 * 60 = 1800 seconds;
                    // 45 minutes gives 2700.
                    val initialClock = draft?.remainingSeconds
                        ?: uiState.remainingSeconds
                        ?: durationSeconds
                    val displayCache = withContext(Dispatchers.Default) {
                        ExamSessionLogic.buildCorrectAnswerDisplayCache(payload)
                    }
                    // Checked again because the IO and Default switches above suspend, and during
                    // them another load or a selection change may have happened. No take or timer
                    // state is touched before this point.
                    if (loadGen != examDetailLoadGeneration || uiState.selectedExamId != examId) {
                        Log.w("CrackTETExam", "loadExamDetail drop after cache — stale gen=$loadGen")
                        return@onSuccess
                    }
                    examTake.replaceAnswers(answers)
                    examTake.goToQuestion(initialQuestion)
                    uiState = uiState.copy(
                        selectedTab = "take",
                        examDetail = payload,
                        examCorrectAnswerDisplayById = displayCache,
                        validQuestionIds = validIds,
                        selectedAnswers = answers,
                        currentQuestion = initialQuestion,
                        remainingSeconds = initialClock,
                        examSubmitting = false,
                        examResultSnapshot = null,
                        reviewAnswers = emptyMap(),
                    )
                    examTimer.set(initialClock)
                    persistExamDraftIfActive()
                    Log.i(
                        "CrackTETExam",
                        "loadExamDetail success examId=$examId questions=${questionIds.size} " +
                            "answers=${answers.size} currentQ=$initialQuestion",
                    )
                }
                .onFailure { error ->
                    if (loadGen != examDetailLoadGeneration) {
                        Log.w("CrackTETExam", "loadExamDetail failure ignored stale gen=$loadGen")
                        return@onFailure
                    }
                    Log.w("CrackTETExam", "loadExamDetail failed examId=$examId", error)
                    val message = userVisibleMessage(error, "Could not load exam details.")
                    // A failure whose message reads "Coming soon" is treated the same way as an
                    // empty payload.
                    val isComingSoon = message.equals("Coming soon", ignoreCase = true)
                    uiState = uiState.copy(
                        selectedTab = if (isComingSoon) "list" else uiState.selectedTab,
                        examDetail = if (isComingSoon) null else uiState.examDetail,
                        infoMessage = if (isComingSoon) "Coming soon" else uiState.infoMessage,
                        errorMessage = if (isComingSoon) null else message,
                        selectedExamId = if (isComingSoon) null else uiState.selectedExamId,
                    )
                }
        } finally {
            // Only the latest load clears the loading flag, so a stale load finishing cannot hide
            // a newer load's progress.
            if (loadGen == examDetailLoadGeneration) {
                uiState = uiState.copy(examDetailLoading = false)
            }
        }
    }

}
