package com.talvano.app.ui.student

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import com.talvano.app.BuildConfig
import com.talvano.app.data.StudentExamRepository
import com.talvano.app.data.exam.ExamSessionLogic
import com.talvano.app.ui.common.userVisibleMessage

class StudentPortalViewModel(application: Application) : AndroidViewModel(application) {
    private val repo = StudentExamRepository(application)
    private val examTake = ExamTakeSession()

    suspend fun deleteMyAccount(password: String): Boolean {
        setUiState(getUiState().copy(isLoading = true, message = null, error = null))
        // An empty password is sent as no password at all
        val pw = password.ifEmpty { null }
        val result = repo.deleteMyAccount(pw)
        result.exceptionOrNull()?.let { err ->
            Log.w("CrackTETStudent", "deleteMyAccount failed", err)
            setUiState(
                getUiState().copy(
                    error = userVisibleMessage(err, "Could not delete your account."),
                ),
            )
        }
        // Runs on success and failure alike; a failure keeps the error set above.
        setUiState(getUiState().copy(isLoading = false))
        return result.isSuccess
    }

    fun onAnswerSelected(questionId: Long, answer: String) {
        // Answers are frozen while submitting, so the submitted set cannot change.
        if (getUiState().examSubmitInProgress) {
            Log.w("CrackTETExam", "answerIgnored — submit in progress questionId=$questionId")
            return
        }
        val sessionQuestionIds = getUiState().examSessionQuestionIds
        // An empty id list turns this check off, so any question id is accepted before session ids
        // are set.
        if (sessionQuestionIds.isNotEmpty() && questionId !in sessionQuestionIds) {
            Log.e("CrackTETExam", "answerRejected questionId=$questionId not in session ids=$sessionQuestionIds")
            return
        }
        // Options that normalize to null are dropped without a log.
        val normalized = ExamSessionLogic.normalizeOption(answer) ?: return
        // Picking the same option again returns here, so the draft is not rewritten.
        if (examTake.selectedAnswers[questionId] == normalized) {
            return
        }
        examTake.setAnswer(questionId, normalized)
        if (BuildConfig.DEBUG) {
            Log.d(
                "CrackTETExam",
                "answerSaved questionId=$questionId option=$normalized index=${examTake.currentQuestion} totalAnswered=${examTake.selectedAnswers.size}",
            )
        }
        persistExamDraftIfActive()
    }

    fun setCurrentQuestion(index: Int) {
        if (getUiState().examSubmitInProgress) return
        val total = getUiState().examDetail?.questions?.size ?: 0
        val safe = ExamSessionLogic.coerceQuestionIndex(index, total)
        // Compared after coercion, so an index that maps to the current question does nothing.
        if (safe == examTake.currentQuestion) return
        Log.d("CrackTETExam", "navigateQuestion index=$safe (from $index)")
        examTake.goToQuestion(safe)
        persistExamDraftIfActive()
    }

}
