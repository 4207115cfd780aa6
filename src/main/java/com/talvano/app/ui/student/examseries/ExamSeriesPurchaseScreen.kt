/*
 * Shows one exam series or Complete Paper and runs its purchase, trial and demo-unlock actions.
 * The card's data comes from the row passed in, or from a detail request when no row was given; a
 * later trial reload stores its result in `loaded`, which then takes priority over the row. Buy,
 * trial and demo share the local error and info lines at the bottom of the column. The demo
 * confirm dialog sits outside the column and only closes itself and hands off to
 * `onDummyPurchase`.
 */
package com.talvano.app.ui.student.examseries

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvano.app.DemoUnlockConfirmDialog
import com.talvano.app.data.StudentExamRepository
import com.talvano.app.network.model.ExamSeriesRow
import com.talvano.app.ui.common.displayTitleCase
import com.talvano.app.ui.common.uiTitleWords
import com.talvano.app.ui.theme.MahatetInk
import kotlinx.coroutines.launch

/**
 * One series or complete paper (tab "exam_series_purchase"): Buy opens Razorpay checkout with the
 * backend's order, trial starts here and reloads the series, demo unlock asks first.
 */
@Composable
fun ExamSeriesPurchaseScreen(
    seriesId: Long?,
    row: ExamSeriesRow?,
    repo: StudentExamRepository,
    formatRupees: (Int) -> String,
    formatIsoDate: (String?) -> String,
    onBack: () -> Unit,
    dummyPurchaseEnabled: Boolean,
    onDummyPurchase: () -> Unit,
    onOpenExam: (Long) -> Unit,
    isCompletePaper: Boolean,
) {
    // Null when the context is not a ComponentActivity; Buy then shows an error instead of
    // starting checkout.
    val activity = LocalContext.current as? ComponentActivity
    val scope = rememberCoroutineScope()
    // Held as a MutableState object rather than a delegated var because the object itself is
    // passed to startExamSeriesPurchase, together with localError. The Buy handler checks it, so
    // taps while it is true do nothing, and the progress bar below shows while it is true.
    val startingCheckout = remember { mutableStateOf(false) }
    val localError = remember { mutableStateOf<String?>(null) }
    var localInfo by remember { mutableStateOf<String?>(null) }
    // Keyed on seriesId, so moving to another series drops the previously loaded detail.
    var loaded by remember(seriesId) { mutableStateOf<ExamSeriesRow?>(null) }
    var confirmDemo by remember { mutableStateOf(false) }
    // Picks the Complete Paper or exam-series detail request by isCompletePaper. A success
    // replaces `loaded`; a failure puts the error message in localError and leaves `loaded`
    // unchanged.
    suspend fun loadDetail(sid: Long) {
        val detail = if (isCompletePaper) repo.completePaperDetail(sid) else repo.examSeriesDetail(sid)
        detail.onSuccess { loaded = it }.onFailure { localError.value = it.message }
    }
    // The row comes from the portal's lists; the detail is fetched only when the series is not there.
    LaunchedEffect(seriesId) {
        // Runs only when seriesId changes. A row arriving or changing later does not start or
        // cancel a fetch.
        if (row == null && seriesId != null) loadDetail(seriesId)
    }
    // A loaded detail wins over the passed row. For example, after a trial starts, the reloaded
    // detail is shown even though a row exists.
    val shown = loaded ?: row
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, contentDescription = "Back") }
            Text(
                uiTitleWords(if (isCompletePaper) "Complete Paper" else "Exam series"),
                color = MahatetInk,
                fontSize = 20.sp,
                fontWeight = FontWeight.ExtraBold,
            )
        }
        // With nothing to show, the spinner appears only while an id is known and no error has
        // arrived. With neither row nor id, only the header is drawn.
        if (shown == null) {
            if (seriesId != null && localError.value == null) CircularProgressIndicator()
        } else {
            ExamSeriesCard(
                row = shown,
                displayTitleCase = ::displayTitleCase,
                titleWords = ::uiTitleWords,
                formatRupees = formatRupees,
                formatIsoDate = formatIsoDate,
                onBuySeries = {
                    if (!startingCheckout.value) {
                        // Launched in the composition's scope, so leaving the screen cancels a
                        // checkout that has not finished.
                        scope.launch {
                            if (activity == null) {
                                localError.value = uiTitleWords("Could not open payment screen.")
                            } else {
                                // The navigation id is preferred, and the shown row's id is used
                                // only when seriesId is null.
                                startExamSeriesPurchase(
                                    seriesId ?: shown.id, isCompletePaper, shown, repo,
                                    startingCheckout, localError, activity, ::uiTitleWords,
                                )
                            }
                        }
                    }
                },
                onOpenUnlockedExam = onOpenExam,
                onStartTrial = if (shown.trial_available) {
                    {
                        // Clears any old error first. The trial request is chosen by
                        // isCompletePaper, and the earlier info text stays until it is replaced.
                        scope.launch {
                            localError.value = null
                            val trial = if (isCompletePaper) repo.startCompletePaperTrial(shown.id) else repo.startExamSeriesTrial(shown.id)
                            trial.onSuccess {
                                // A blank server message falls back to "Trial started.", and the
                                // detail is then reloaded so the card shows the new trial state.
                                localInfo = it.message.ifBlank { "Trial started." }
                                loadDetail(shown.id)
                            }.onFailure { localError.value = it.message ?: "Could not start trial." }
                        }
                    }
                } else {
                    // A null action makes the card hide the trial button.
                    null
                },
                onDummyPayment = if (dummyPurchaseEnabled && !shown.has_paid_unlock) {
                    { confirmDemo = true }
                } else {
                    // Demo unlock is offered only when enabled and the row has no paid unlock yet.
                    null
                },
            )
        }
        // Info and error lines are independent, so both can show at once, for example an old trial
        // message above a later checkout error.
        if (startingCheckout.value) LinearProgressIndicator(Modifier.fillMaxWidth())
        localInfo?.let { Text(it, color = Color(0xFF15803D), fontSize = 13.sp, fontWeight = FontWeight.SemiBold) }
        localError.value?.let { Text(it, color = Color(0xFFB91C1C), fontSize = 13.sp, fontWeight = FontWeight.SemiBold) }
    }
    // Drawn outside the scrolling column, so the dialog overlays the screen whatever the scroll
    // position.
    if (confirmDemo) {
        DemoUnlockConfirmDialog(
            onConfirm = {
                confirmDemo = false
                // The portal refreshes its lists after the unlock; show its row again.
                if (row != null) loaded = null
                onDummyPurchase()
            },
            onDismiss = { confirmDemo = false },
        )
    }
}
