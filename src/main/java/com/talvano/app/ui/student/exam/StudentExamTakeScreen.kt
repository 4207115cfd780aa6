/*
 * Runs the timed exam player and the window-flag effect that every exam screen calls.
 * StudentExamTakeScreen holds no answers of its own. It reads the current index and the selections
 * from the session, and sends every move and answer back through onSelectQuestion and onAnswer.
 * From those values it derives, on each recomposition, the clamped index, the attempted count and
 * one palette status per question. The palette, swipe gestures and bottom bar all move through the
 * same callback. Submit only opens a summary dialog, and only confirming it calls onSubmit.
 */
package com.talvano.app.ui.student.exam

import android.app.Activity
import android.view.WindowManager
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.talvano.app.data.exam.PassageGroups
import com.talvano.app.data.exam.QuestionDisplayTexts
import com.talvano.app.network.model.ExamDetailPayload
import com.talvano.app.ui.student.ExamTakeSession
import com.talvano.app.ui.student.ExamTimerClock
import com.talvano.app.ui.student.SecureWindowDisposable
import com.talvano.app.ui.student.exam.cbt.BottomExamBar
import com.talvano.app.ui.student.exam.cbt.ExamAllAnsweredBanner
import com.talvano.app.ui.student.exam.cbt.ExamCbtColors
import com.talvano.app.ui.student.exam.cbt.ExamCbtSpacing
import com.talvano.app.ui.student.exam.cbt.ExamCbtTextSize
import com.talvano.app.ui.student.exam.cbt.ExamFocusChrome
import com.talvano.app.ui.student.exam.cbt.ExamSubmitSummaryDialog
import com.talvano.app.ui.student.exam.cbt.OptionCard
import com.talvano.app.ui.student.exam.cbt.PaletteChipStatus
import com.talvano.app.ui.student.exam.cbt.QuestionCard
import com.talvano.app.ui.student.exam.cbt.ReaderToolbar
import com.talvano.app.ui.student.exam.cbt.examQuestionSwipe
import com.talvano.app.ui.student.exam.cbt.paletteChipItemContent

/**
 * Blocks screenshots and keeps the screen on while an exam screen is shown. Flags are cleared when
 * the screen leaves; the next exam screen sets them again (forgotten effects run before new ones).
 */
@Composable
internal fun SecureExamWindowEffect() {
    // The effect is keyed on the context, so it is torn down and set up again only if the context
    // changes.
    val context = LocalContext.current
    DisposableEffect(context) {
        // If the context is not an Activity, window is null and every flag call below is skipped.
        val window = (context as? Activity)?.window
        // Both flags are set in a single call by OR-ing them together.
        window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The disposable is built on the same window and is marked as belonging to an exam screen.
        val secure = SecureWindowDisposable(isSecureExamScreen = true, window = window)
        onDispose {
            // Only the keep-screen-on flag is cleared directly here. The rest of the teardown is
            // left to secure.dispose().
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            secure.dispose()
        }
    }
}

/**
 * The CBT player: header with timer, question palette, one question card with its options and
 * reader toolbar, and Previous / Next / Submit. Answers and the current index live in [take]
 * (the view model saves them as a draft); text size, reader mode, visited and bookmarked
 * questions are kept by this screen. Submit first shows the attempt summary.
 */
@Composable
fun StudentExamTakeScreen(
    examDetail: ExamDetailPayload?,
    displayCache: Map<Long, QuestionDisplayTexts>,
    take: ExamTakeSession,
    onSelectQuestion: (Int) -> Unit,
    onAnswer: (questionId: Long, option: String) -> Unit,
    timer: ExamTimerClock,
    onSubmit: () -> Unit,
    isSubmitting: Boolean,
    isOnline: Boolean,
    onExit: () -> Unit,
) {
    SecureExamWindowEffect()
    // While a submission is running, this handler is disabled, so the back gesture cannot call
    // onExit mid-submit.
    BackHandler(enabled = !isSubmitting, onBack = onExit)
    val questions = examDetail?.questions.orEmpty()
    // The detail is still loading (or the paper is empty): only a spinner is shown.
    if (examDetail == null || questions.isEmpty()) {
        Box(Modifier.fillMaxSize().background(ExamCbtColors.screenBg), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = ExamCbtColors.primary)
        }
        // Returning here skips the remember calls below, so the local state is first created once
        // the paper is available.
        return
    }
    val examId = examDetail.exam.id
    // The session's index is clamped to the paper. An index of 60 on a 50-question paper shows
    // question 50 (index 49).
    val index = take.currentQuestion.coerceIn(0, questions.lastIndex)
    val question = questions[index]
    val answers = take.selectedAnswers
    val passageGroups = remember(questions) { PassageGroups.compute(questions) }
    var textSize by rememberSaveable { mutableStateOf(ExamCbtTextSize.Normal) }
    var readerMode by rememberSaveable { mutableStateOf(false) }
    // Keyed on the exam id, so opening a different exam starts with empty visited and bookmarked
    // sets. Unlike textSize and readerMode, these sets use plain remember and are not restored
    // after recreation.
    var visitedIds by remember(examId) { mutableStateOf(emptySet<Long>()) }
    var bookmarkedIds by remember(examId) { mutableStateOf(emptySet<Long>()) }
    var showSummary by remember { mutableStateOf(false) }
    // Runs once for each question shown, so the first question counts as visited as soon as the
    // player opens.
    LaunchedEffect(question.id) { visitedIds = visitedIds + question.id }

    // Any non-null selection counts as attempted.
    val attempted = questions.count { answers[it.id] != null }
    // The checks run in priority order. A bookmark outranks an answer, and an answer outranks a
    // visit, so a question that is answered and bookmarked shows Marked.
    val statuses = questions.map { q ->
        when {
            q.id in bookmarkedIds -> PaletteChipStatus.Marked
            answers[q.id] != null -> PaletteChipStatus.Answered
            q.id in visitedIds -> PaletteChipStatus.Skipped
            else -> PaletteChipStatus.NotVisited
        }
    }
    val canPrevious = index > 0
    val canNext = index < questions.lastIndex
    val paletteState = rememberLazyListState()
    // Scrolls the palette so the current question's chip is in view after every move, whatever
    // caused it.
    LaunchedEffect(index) { paletteState.animateScrollToItem(index) }

    Column(Modifier.fillMaxSize().background(ExamCbtColors.screenBg)) {
        ExamFocusChrome(
            examName = examDetail.exam.name,
            questionIndex = index,
            questionCount = questions.size,
            attempted = attempted,
            remainingSeconds = timer.seconds,
            // The view model's default length: a missing duration means 30 minutes.
            totalDurationSeconds = (examDetail.exam.duration_minutes ?: 30) * 60,
            isLive = isOnline,
        )
        LazyRow(
            state = paletteState,
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = ExamCbtSpacing.palettePadH, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Each chip is given its question index, so onSelect receives an index, the same unit
            // the swipe and bottom bar use.
            items(
                count = questions.size,
                itemContent = paletteChipItemContent(
                    items = questions.indices.toList(),
                    statuses = statuses,
                    currentIndex = index,
                    enabled = !isSubmitting,
                    onSelect = onSelectQuestion,
                ),
            )
        }
        // The banner shows only when every question has a selection.
        ExamAllAnsweredBanner(
            visible = attempted == questions.size,
            modifier = Modifier.padding(horizontal = ExamCbtSpacing.screenPad).padding(bottom = ExamCbtSpacing.sectionGap),
        )
        // The prepared texts may be missing for a question. The null is passed on for the card to
        // handle.
        val display = displayCache[question.id]
        QuestionCard(
            question = question,
            questionNumber = index + 1,
            display = display,
            passageInfo = passageGroups[question.id],
            textSize = textSize,
            readerMode = readerMode,
            toolbar = {
                ReaderToolbar(
                    textSize = textSize,
                    readerMode = readerMode,
                    bookmarked = question.id in bookmarkedIds,
                    onFontMinus = { textSize = textSize.prev() },
                    onFontPlus = { textSize = textSize.next() },
                    onToggleReader = { readerMode = !readerMode },
                    onToggleBookmark = {
                        bookmarkedIds = if (question.id in bookmarkedIds) bookmarkedIds - question.id else bookmarkedIds + question.id
                    },
                    // There is no endpoint for reporting a question.
                    onReport = {},
                )
            },
            options = {
                listOf("A", "B", "C", "D").forEach { key ->
                    OptionCard(
                        optionKey = key,
                        label = question.optionText(key),
                        preparedOption = display?.option(key),
                        imageUrl = question.optionImageUrl(key),
                        selected = answers[question.id] == key,
                        enabled = !isSubmitting,
                        textSize = textSize,
                        readerMode = readerMode,
                        onSelect = { onAnswer(question.id, key) },
                    )
                }
            },
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = ExamCbtSpacing.screenPad)
                .examQuestionSwipe(
                    enabled = !isSubmitting,
                    canPrevious = canPrevious,
                    canNext = canNext,
                    onPrevious = { onSelectQuestion(index - 1) },
                    onNext = { onSelectQuestion(index + 1) },
                ),
        )
        // Submit only raises the summary dialog; submission itself is started from the dialog.
        BottomExamBar(
            canPrevious = canPrevious,
            canNext = canNext,
            isSubmitting = isSubmitting,
            onPrevious = { onSelectQuestion(index - 1) },
            onNext = { onSelectQuestion(index + 1) },
            onSubmit = { showSummary = true },
            modifier = Modifier.padding(top = ExamCbtSpacing.sectionGap),
        )
    }
    // The dialog stays up while the submission runs (its buttons are disabled then); the route
    // changes when it succeeds, and on failure "Go back" closes it.
    if (showSummary) {
        // The dialog receives the same visited and bookmarked sets as the palette, so its counts
        // match the chip colours.
        ExamSubmitSummaryDialog(
            questions = questions,
            selectedAnswers = answers,
            visitedIds = visitedIds,
            bookmarkedIds = bookmarkedIds,
            isSubmitting = isSubmitting,
            onDismiss = { showSummary = false },
            onConfirmSubmit = onSubmit,
        )
    }
}
