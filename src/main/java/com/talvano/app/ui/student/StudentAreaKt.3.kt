package com.talvano.app.ui.student

import android.content.Context
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.talvano.app.network.model.ExamSeriesRow
import com.talvano.app.network.model.InAppPopupPayload
import com.talvano.app.ui.shell.PortalDeepLink
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun navigateToList(portal: StudentPortalViewModel) {
    portal.applyNavigation("list")
}

private fun navigateToSyllabusPaper1(portal: StudentPortalViewModel) {
    portal.applyNavigation("syllabus_paper_1")
}

private fun navigateToSyllabusPaper2(portal: StudentPortalViewModel) {
    portal.applyNavigation("syllabus_paper_2")
}

private fun navigateToDashboard(portal: StudentPortalViewModel) {
    portal.applyNavigation("dashboard")
}

private fun returnToDashboard(portal: StudentPortalViewModel) {
    portal.applyNavigation("dashboard")
}

private fun closeInAppWebPage(portal: StudentPortalViewModel) {
    portal.closeInAppWebPage()
}

private fun openLinkInBrowser(
    context: Context,
    link: String,
) {
    PortalDeepLink.openInSystemBrowser(context, link, "https://www.examportal.example/")
}

private fun readResetBusy(resetBusy: androidx.compose.runtime.MutableState<Boolean>) = resetBusy.value

private fun writeResetBusy(
    resetBusy: androidx.compose.runtime.MutableState<Boolean>,
    busy: Boolean,
) {
    resetBusy.value = busy
}

private fun updateDraftFirst(portal: StudentPortalViewModel, value: String) {
    portal.updateProfileDraft(first = value)
}

private fun updateDraftSecond(portal: StudentPortalViewModel, value: String) {
    portal.updateProfileDraft(last = value)
}

private fun updateDraftThird(portal: StudentPortalViewModel, value: String) {
    portal.updateProfileDraft(mobile = value)
}

private fun updateDraftFourth(portal: StudentPortalViewModel, value: String) {
    portal.updateProfileDraft(address = value)
}

private fun updateDraftFifth(portal: StudentPortalViewModel, value: String) {
    portal.updateProfileDraft(profession = value)
}

/**
 * The call returns as soon as the coroutine is launched, before the profile has loaded. The work
 * is cancelled with the scope.
 */
private fun refreshProfile(scope: CoroutineScope, portal: StudentPortalViewModel) {
    scope.launch { loadStudentProfile(portal) }
}

private fun changePassword(
    scope: CoroutineScope,
    portal: StudentPortalViewModel,
    cur: String,
    newPwd: String,
    cfm: String,
) {
    // The current, new and confirmation values are passed through unchanged. Any check that they
    // match happens in submitPasswordChange.
    scope.launch { submitPasswordChange(portal, cur, newPwd, cfm) }
}

private fun handleLogout(
    scope: CoroutineScope,
    onPendingPaperPurchaseChange: (Boolean) -> Unit,
    onLogout: () -> Unit,
    context: Context,
    resetBusy: androidx.compose.runtime.MutableState<Boolean>,
) {
    // The same MutableState is passed on, so writes to it from the coroutine recompose whatever
    // reads it. This function returns before the logout has finished.
    scope.launch { confirmLogout(onPendingPaperPurchaseChange, onLogout, context, resetBusy) }
}

private fun verifyPasswordAndLogout(
    scope: CoroutineScope,
    portal: StudentPortalViewModel,
    onPendingPaperPurchaseChange: (Boolean) -> Unit,
    onLogout: () -> Unit,
    context: Context,
    resetBusy: androidx.compose.runtime.MutableState<Boolean>,
    password: String,
) {
    // The password is checked and the logout done inside one coroutine, so logout runs after
    // verification, never alongside it.
    scope.launch {
        verifyAndLogout(portal, password, onPendingPaperPurchaseChange, onLogout, context, resetBusy)
    }
}

private fun navigateToListFromResult(portal: StudentPortalViewModel) {
    portal.applyNavigation("list")
}

private fun navigateToExamReview(portal: StudentPortalViewModel) {
    portal.applyNavigation("exam_review")
}

private fun navigateToResult(portal: StudentPortalViewModel) {
    portal.applyNavigation("result")
}

/**
 * Regular exams come first, then subscription-unlocked ones. Duplicates are kept, so an exam in
 * both lists is yielded twice. The `+` builds a new list up front, and only the iteration over it
 * is lazy.
 */
private fun seriesExamSequence(series: ExamSeriesRow) =
    (series.exams + series.subscription_unlocked_exams).asSequence()

private fun seriesExamSequenceAlt(series: ExamSeriesRow) =
    (series.exams + series.subscription_unlocked_exams).asSequence()

private fun confirmExamInstructions(portal: StudentPortalViewModel) {
    portal.confirmExamInstructions()
}

private fun handleSystemBack(portal: StudentPortalViewModel) {
    portal.handleSystemBackWithinShell()
}

private fun setQuestion(portal: StudentPortalViewModel, index: Int) {
    portal.setCurrentQuestion(index)
}

private fun answerQuestion(portal: StudentPortalViewModel, qid: Long, ans: String) {
    portal.onAnswerSelected(qid, ans)
}

private fun handleSystemBackFromExam(portal: StudentPortalViewModel) {
    portal.handleSystemBackWithinShell()
}

private fun reloadPortalState(scope: CoroutineScope, portal: StudentPortalViewModel) {
    scope.launch { reloadPortal(portal) }
}

private fun navigateForTab(portal: StudentPortalViewModel, s: StudentPortalUiState) {
    // The second argument is true only while the current tab is "take", "exam_review" or
    // "instructions". Every other tab goes to "dashboard" with false.
    portal.applyNavigation("dashboard", s.selectedTab == "take" || s.selectedTab == "exam_review" || s.selectedTab == "instructions")
}

private fun navigateToListFromExam(portal: StudentPortalViewModel) {
    portal.applyNavigation("list")
}

private fun navigateToResultAfterExam(portal: StudentPortalViewModel) {
    portal.applyNavigation("result")
}

private fun navigateToExamSeries(portal: StudentPortalViewModel) {
    portal.applyNavigation("exam_series")
}

private fun clearPortalError(portal: StudentPortalViewModel) {
    portal.clearError()
}

@Composable
private fun ErrorRetryButton(portal: StudentPortalViewModel) {
    TextButton(onClick = { portal.clearError() }) { }
}

private fun dismissInAppPopup(portal: StudentPortalViewModel, popup: InAppPopupPayload) {
    // Only the popup's id reaches the view model, so the dismissal is keyed by id.
    portal.dismissInAppPopup(popup.id)
}
