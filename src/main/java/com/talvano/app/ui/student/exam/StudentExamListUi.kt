/*
 * Renders a student's list of mock exams, working out each exam's access state from the server
 * summary plus the set of exam ids that have a local draft. StudentExamListScreen turns that state
 * into four bucket counts and a filtered list, keeping the search text and selected filter across
 * recreation. It then hands each visible exam to StudentExamAccessCard, which picks one status
 * badge and one primary action. Callbacks carry only the exam id: this file decides whether a tap
 * means start, resume, fresh restart or payment, and the caller decides where that leads.
 * StudentExamCarouselCard reuses the same card, with a single resume flag in place of the draft
 * set.
 */
package com.talvano.app.ui.student.exam

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Payment
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Quiz
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Timelapse
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvano.app.network.model.ExamSummary
import com.talvano.app.ui.common.MateEmptyState
import com.talvano.app.ui.common.MateEndOfList
import com.talvano.app.ui.common.MateFilterChipRow
import com.talvano.app.ui.common.MateScreenHeader
import com.talvano.app.ui.common.matePageWash
import com.talvano.app.ui.common.displayTitleCase
import com.talvano.app.ui.common.formatListedExamPriceRupee
import com.talvano.app.ui.common.uiTitleWords
import com.talvano.app.ui.theme.crackTetCtaBrush
import com.talvano.app.ui.theme.MahatetBrand
import com.talvano.app.ui.theme.MahatetBrandSoft
import com.talvano.app.ui.theme.MahatetCardBorder
import com.talvano.app.ui.theme.MahatetInk
import com.talvano.app.ui.theme.MahatetMuted
import com.talvano.app.ui.theme.MahatetNavy

/**
 * An exam counts as coming soon when the server flags it or reports exactly zero questions; a null
 * questions_count is not zero, so an exam of unknown size stays available.
 */
private fun examIsComingSoon(exam: ExamSummary): Boolean =
    exam.coming_soon == true || exam.questions_count == 0

/**
 * Folds the nullable server flags into one ExamAccessState; every flag is compared with == true or
 * == false, so a null flag never turns a condition on.
 */
private fun examAccessState(
    exam: ExamSummary,
    draftExamIds: Set<Long>,
): ExamAccessState {
    // A null result or null status yields false, and the status comparison ignores case.
    val submitted = exam.result?.status?.equals("submitted", ignoreCase = true) == true
    val isComingSoon = examIsComingSoon(exam)
    // Either flag is enough to lift the purchase gate on a paid exam.
    val canUnlockWithPayment = exam.can_start == true || exam.has_purchase == true
    // A free exam that is already submitted stays unlockable below, even when can_start is not
    // true.
    val isFreeTrialRetake = exam.is_free == true && submitted
    // Only an explicit is_free == false gates on purchase; a null is_free never requires payment.
    val requiresPurchase = exam.is_free == false && !canUnlockWithPayment
    val isPractice = exam.allow_unlimited_attempts == true
    // A draft makes an exam resumable unless it is coming soon; unlock and purchase state are not
    // checked here, so a drafted exam can be resumable and purchase-gated at once.
    val canResume = !isComingSoon && exam.id in draftExamIds
    // Worked example: is_free true, submitted, can_start false, not practice gives
    // requiresPurchase false and isFreeTrialRetake true, so unlocked is true. The same exam
    // unsubmitted gives unlocked false.
    val unlocked =
        !isComingSoon &&
            !requiresPurchase &&
            (exam.can_start == true || isPractice || isFreeTrialRetake)
    return ExamAccessState(
        submitted = submitted,
        needsPurchase = requiresPurchase,
        isPractice = isPractice,
        canResume = canResume,
        canAttempt = unlocked,
        comingSoon = isComingSoon,
    )
}

@Composable
fun StudentExamListScreen(
    exams: List<ExamSummary>,
    draftExamIds: Set<Long> = emptySet(),
    onStartExam: (Long) -> Unit,
    onStartFreshExam: (Long) -> Unit = onStartExam,
    onPayToUnlock: (Long) -> Unit,
    onOpenExamStore: () -> Unit = {},
) {
    // rememberSaveable keeps the search text and the chosen filter across configuration changes;
    // filterKey holds an ExamListFilter key rather than the filter object.
    var query by rememberSaveable { mutableStateOf("") }
    var filterKey by rememberSaveable { mutableStateOf(ExamListFilter.All.key) }

    // Ready means attemptable with no draft, leaving out used-up single attempts. A submitted
    // practice exam still counts here, so it appears under both Ready and Done.
    val readyCount = remember(exams, draftExamIds) {
        exams.count { exam ->
            val access = examAccessState(exam, draftExamIds)
            access.canAttempt && !access.canResume && !(access.submitted && !access.isPractice)
        }
    }
    // Counts every drafted exam that is not coming soon, including purchase-gated ones, which are
    // also counted as Locked.
    val inProgressCount = remember(exams, draftExamIds) {
        exams.count { exam -> examAccessState(exam, draftExamIds).canResume }
    }
    // Submitted exams without a draft; a draft moves a submitted exam to In progress instead.
    val doneCount = remember(exams, draftExamIds) {
        exams.count { exam ->
            val access = examAccessState(exam, draftExamIds)
            access.submitted && !access.canResume
        }
    }
    // Coming-soon exams land here, since they are neither attemptable nor resumable. Because the
    // buckets overlap, the four chip counts need not add up to exams.size.
    val lockedCount = remember(exams, draftExamIds) {
        exams.count { exam ->
            val access = examAccessState(exam, draftExamIds)
            access.needsPurchase || (!access.canAttempt && !access.canResume)
        }
    }

    // The predicates in this when repeat the four count lambdas above one for one; change them
    // together, or the chip counts will stop matching the rows each filter shows.
    val filteredExams = remember(exams, draftExamIds, query, filterKey) {
        // Surrounding spaces are dropped and case is ignored; a blank or all-space query matches
        // every exam.
        val q = query.trim().lowercase()
        exams.filter { exam ->
            val access = examAccessState(exam, draftExamIds)
            // Plain substring match on the raw name only, not on the title-cased text the card
            // shows.
            val matchesQuery = q.isEmpty() || exam.name.lowercase().contains(q)
            val matchesFilter = when (filterKey) {
                ExamListFilter.Ready.key -> access.canAttempt && !access.canResume && !(access.submitted && !access.isPractice)
                ExamListFilter.InProgress.key -> access.canResume
                ExamListFilter.Done.key -> access.submitted && !access.canResume
                ExamListFilter.Locked.key -> access.needsPurchase || (!access.canAttempt && !access.canResume)
                else -> true
            }
            matchesQuery && matchesFilter
        }
    }

    // A single lazy list holds the header, the stat chips, the search field, the filter row, then
    // either an empty state or the cards, so everything scrolls together.
    LazyColumn(
        modifier = Modifier.fillMaxSize().matePageWash(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            MateScreenHeader(
                title = "Your mock tests",
                subtitle = "Pick an exam from your unlocked series — Ready, In progress, Done, or Locked.",
            )
        }
        // Chip colours match the card badge colours for the same state, which ties each counter to
        // its badge.
        item {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Equal weights split the row into four equal widths whatever the digits.
                ExamListStatChip(
                    label = uiTitleWords("Ready"),
                    value = readyCount.toString(),
                    tint = Color(0xFF0284C7),
                    bg = Color(0xFFE0F2FE),
                    modifier = Modifier.weight(1f),
                )
                ExamListStatChip(
                    label = uiTitleWords("In progress"),
                    value = inProgressCount.toString(),
                    tint = Color(0xFFB45309),
                    bg = Color(0xFFFFF7ED),
                    modifier = Modifier.weight(1f),
                )
                ExamListStatChip(
                    label = uiTitleWords("Done"),
                    value = doneCount.toString(),
                    tint = Color(0xFF15803D),
                    bg = Color(0xFFECFDF5),
                    modifier = Modifier.weight(1f),
                )
                ExamListStatChip(
                    label = uiTitleWords("Locked"),
                    value = lockedCount.toString(),
                    tint = Color(0xFF475569),
                    bg = Color(0xFFF1F5F9),
                    modifier = Modifier.weight(1f),
                )
            }
        }
        // Each keystroke writes query, which changes a remember key and re-runs the filter on the
        // next recomposition.
        item {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Search exams…") },
                leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                singleLine = true,
                shape = RoundedCornerShape(16.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = MahatetBrand,
                    unfocusedBorderColor = MahatetCardBorder,
                    focusedContainerColor = Color.White,
                    unfocusedContainerColor = Color.White,
                    cursorColor = MahatetBrand,
                ),
            )
        }
        // Labels carry live counts; All shows the total number of exams, not the number matching
        // the current search.
        item {
            MateFilterChipRow(
                filters = listOf(
                    ExamListFilter.All.key to uiTitleWords("All (${exams.size})"),
                    ExamListFilter.Ready.key to uiTitleWords("Ready ($readyCount)"),
                    ExamListFilter.InProgress.key to uiTitleWords("In progress ($inProgressCount)"),
                    ExamListFilter.Done.key to uiTitleWords("Done ($doneCount)"),
                    ExamListFilter.Locked.key to uiTitleWords("Locked ($lockedCount)"),
                ),
                selectedKey = filterKey,
                onSelect = { filterKey = it },
            )
        }
        // An empty source list and a list emptied by search or filter get different messages and
        // actions, checked in that order.
        if (exams.isEmpty()) {
            item {
                MateEmptyState(
                    title = uiTitleWords("No exams yet"),
                    message = uiTitleWords("Unlock a series from the store, then your mocks will appear here."),
                    actionLabel = uiTitleWords("Open exam store"),
                    onAction = onOpenExamStore,
                )
            }
        } else if (filteredExams.isEmpty()) {
            item {
                MateEmptyState(
                    title = uiTitleWords("No matching exams"),
                    message = uiTitleWords("Try another search or filter to find your mocks."),
                    actionLabel = uiTitleWords("Clear filters"),
                    onAction = {
                        query = ""
                        filterKey = ExamListFilter.All.key
                    },
                )
            }
        } else {
            // Rows are keyed by exam.id, and Compose lazy lists need unique keys, so duplicate ids
            // in exams are not allowed. index is the position within the filtered list, so accent
            // colours alternate by visible row.
            itemsIndexed(filteredExams, key = { _, exam -> exam.id }) { index, exam ->
                StudentExamAccessCard(
                    exam = exam,
                    index = index,
                    access = examAccessState(exam, draftExamIds),
                    onStartExam = onStartExam,
                    onStartFreshExam = onStartFreshExam,
                    onPayToUnlock = onPayToUnlock,
                )
            }
            // Shown only when at least one card is listed.
            item { MateEndOfList(label = "You’ve reached the end of your exams") }
        }
    }
}

/**
 * Small counter tile: the value sits above its label, and a border at 18% of the tint outlines it.
 */
@Composable
private fun ExamListStatChip(
    label: String,
    value: String,
    tint: Color,
    bg: Color,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(14.dp),
        color = bg,
        border = BorderStroke(1.dp, tint.copy(alpha = 0.18f)),
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(
                value,
                color = tint,
                fontSize = 16.sp,
                fontWeight = FontWeight.ExtraBold,
            )
            // One line with an ellipsis, since four chips share a single row and the label font is
            // tiny.
            Text(
                label,
                color = tint.copy(alpha = 0.9f),
                fontSize = 9.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Builds one exam card. The badge and the action button come from two separate when blocks whose
 * branch order sets priority when several access flags are true.
 */
@Composable
private fun StudentExamAccessCard(
    exam: ExamSummary,
    index: Int,
    access: ExamAccessState,
    onStartExam: (Long) -> Unit,
    onStartFreshExam: (Long) -> Unit,
    onPayToUnlock: (Long) -> Unit,
    modifier: Modifier = Modifier,
) {
    // A null or negative pool size becomes 0, which means the pool size is unknown.
    val questionCount = (exam.questions_count ?: 0).coerceAtLeast(0)
    // A positive test size is capped by the question pool when the pool is known.
    val testQuestions = exam.total_questions?.takeIf { it > 0 } ?: questionCount
    // Examples: total 100 and pool 40 gives 40; total null and pool 25 gives 25; total 50 and pool
    // 0 gives 50, because a zero pool removes the cap by using Int.MAX_VALUE.
    val solveQuestions = testQuestions.coerceAtMost(questionCount.takeIf { it > 0 } ?: Int.MAX_VALUE)
    val modeLabel = if (access.isPractice) uiTitleWords("Practice") else uiTitleWords("Single attempt")
    // Even positions use the brand colour and odd positions use teal, so neighbouring cards
    // differ.
    val accent = if (index % 2 == 0) MahatetBrand else Color(0xFF0D9488)
    // These four vals are declared without values; Kotlin requires every branch of the when below
    // to assign each of them exactly once.
    val statusLabel: String
    val statusTint: Color
    val statusBg: Color
    val statusIcon: ImageVector

    // First match wins: coming soon, then draft, then submitted practice, then submitted, then
    // purchase, then ready. For example, a submitted practice exam with a draft shows In progress,
    // not Practiced.
    when {
        access.comingSoon -> {
            statusLabel = uiTitleWords("Coming soon")
            statusTint = Color(0xFFB45309)
            statusBg = Color(0xFFFFFBEB)
            statusIcon = Icons.Filled.Schedule
        }

        access.canResume -> {
            statusLabel = uiTitleWords("In progress")
            statusTint = Color(0xFFB45309)
            statusBg = Color(0xFFFFF7ED)
            statusIcon = Icons.Filled.Timelapse
        }

        access.submitted && access.isPractice -> {
            statusLabel = uiTitleWords("Practiced")
            statusTint = Color(0xFF15803D)
            statusBg = Color(0xFFECFDF5)
            statusIcon = Icons.Filled.CheckCircle
        }

        access.submitted -> {
            statusLabel = uiTitleWords("Submitted")
            statusTint = Color(0xFF15803D)
            statusBg = Color(0xFFECFDF5)
            statusIcon = Icons.Filled.CheckCircle
        }

        // A purchase-gated exam that is already submitted shows Submitted, because that branch is
        // checked first.
        access.needsPurchase -> {
            statusLabel = uiTitleWords("Unlock")
            statusTint = Color(0xFF0369A1)
            statusBg = MahatetBrandSoft
            statusIcon = Icons.Filled.Lock
        }

        access.canAttempt -> {
            statusLabel = uiTitleWords("Ready")
            statusTint = Color(0xFF0284C7)
            statusBg = Color(0xFFE0F2FE)
            statusIcon = Icons.Filled.PlayArrow
        }

        else -> {
            statusLabel = uiTitleWords("Locked")
            statusTint = Color(0xFF64748B)
            statusBg = Color(0xFFF1F5F9)
            statusIcon = Icons.Filled.Lock
        }
    }

    Surface(
        modifier = modifier
            .fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = Color.White,
        border = BorderStroke(1.dp, MahatetCardBorder),
        shadowElevation = 4.dp,
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // A 4dp strip across the top of the card, shading from the row's accent to navy.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(4.dp)
                    .background(
                        Brush.horizontalGradient(listOf(accent, accent.copy(alpha = 0.55f), MahatetNavy)),
                    ),
            )
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    Box(
                        modifier = Modifier
                            .size(48.dp)
                            .background(accent.copy(alpha = 0.12f), RoundedCornerShape(14.dp)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            Icons.Filled.Quiz,
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            tint = accent,
                        )
                    }
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            displayTitleCase(exam.name),
                            color = MahatetInk,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.ExtraBold,
                            lineHeight = 21.sp,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Spacer(Modifier.height(6.dp))
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // A missing duration is shown as 30 minutes.
                            MiniMeta(Icons.Filled.Schedule, "${exam.duration_minutes ?: 30} ${uiTitleWords("min")}")
                            // Shows the capped count worked out above, not the raw pool or test
                            // size.
                            MiniMeta(Icons.Filled.Quiz, "$solveQuestions Q")
                            MiniMeta(null, modeLabel)
                        }
                    }
                    // A 999dp corner radius makes the badge a full pill at any width.
                    Surface(shape = RoundedCornerShape(999.dp), color = statusBg) {
                        Row(
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp),
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(statusIcon, contentDescription = null, modifier = Modifier.size(13.dp), tint = statusTint)
                            Text(statusLabel, color = statusTint, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }

                when {
                    // The coming-soon button stays enabled and calls onStartExam; what happens on
                    // tap depends on the caller.
                    access.comingSoon -> PrimaryExamAction(
                        label = uiTitleWords("Coming soon"),
                        brush = Brush.horizontalGradient(listOf(Color(0xFFF59E0B), Color(0xFFD97706))),
                        onClick = { onStartExam(exam.id) },
                    )

                    // Resume is offered only when the exam is also attemptable; a drafted exam
                    // that cannot be attempted falls through to the branches below.
                    access.canAttempt && access.canResume -> Column(
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        PrimaryExamAction(
                            label = uiTitleWords("Resume exam"),
                            brush = Brush.horizontalGradient(listOf(Color(0xFF0D9488), Color(0xFF059669))),
                            onClick = { onStartExam(exam.id) },
                        )
                        // Only practice exams get a second button that discards the draft through
                        // onStartFreshExam.
                        if (access.isPractice) {
                            OutlinedButton(
                                onClick = { onStartFreshExam(exam.id) },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(44.dp),
                                shape = RoundedCornerShape(14.dp),
                                border = BorderStroke(1.5.dp, MahatetBrand),
                                colors = ButtonDefaults.outlinedButtonColors(contentColor = Color(0xFF0369A1)),
                            ) {
                                Icon(Icons.Filled.Refresh, contentDescription = null, modifier = Modifier.size(16.dp))
                                Spacer(Modifier.width(6.dp))
                                Text("Restart fresh", fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                            }
                        }
                    }

                    // A submitted practice exam restarts fresh through onStartFreshExam; any other
                    // attemptable exam goes through onStartExam, which the caller may use to
                    // resume or start.
                    access.canAttempt -> PrimaryExamAction(
                        label = if (access.isPractice && access.submitted) uiTitleWords("Practice again") else uiTitleWords("Start exam"),
                        brush = crackTetCtaBrush(),
                        onClick = {
                            if (access.isPractice && access.submitted) onStartFreshExam(exam.id)
                            else onStartExam(exam.id)
                        },
                    )

                    // Reached when the exam cannot be attempted, is not purchase-gated, and
                    // is_free is true or null; the card then shows a static completed banner with
                    // no action.
                    !access.needsPurchase && exam.is_free != false -> Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(14.dp),
                        color = Color(0xFFF8FAFC),
                        border = BorderStroke(1.dp, MahatetCardBorder),
                    ) {
                        Row(
                            modifier = Modifier.padding(vertical = 12.dp),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(Icons.Filled.CheckCircle, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color(0xFF15803D))
                            Spacer(Modifier.width(6.dp))
                            Text("Attempt completed", color = Color(0xFF15803D), fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        }
                    }

                    else -> {
                        // The helper formats the listed price, which may be null, into the rupee
                        // label.
                        val priceLabel = formatListedExamPriceRupee(exam.price)
                        // A transparent container over a gradient background lets the brush show
                        // through the Material button, the same way as in PrimaryExamAction.
                        Button(
                            onClick = { onPayToUnlock(exam.id) },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(48.dp)
                                .background(crackTetCtaBrush(), RoundedCornerShape(14.dp)),
                            shape = RoundedCornerShape(14.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color.Transparent,
                                contentColor = Color.White,
                            ),
                            contentPadding = PaddingValues(horizontal = 12.dp),
                        ) {
                            Icon(Icons.Filled.Payment, contentDescription = null, modifier = Modifier.size(18.dp))
                            Spacer(Modifier.width(8.dp))
                            Text(
                                text = uiTitleWords("Unlock") + " · " + priceLabel,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Small bordered meta tag; a null icon leaves only the text, which the mode label uses.
 */
@Composable
private fun MiniMeta(icon: ImageVector?, text: String) {
    Surface(
        shape = RoundedCornerShape(8.dp),
        color = Color(0xFFF8FAFC),
        border = BorderStroke(1.dp, MahatetCardBorder),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 7.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (icon != null) {
                Icon(icon, contentDescription = null, modifier = Modifier.size(12.dp), tint = MahatetMuted)
            }
            Text(text, color = Color(0xFF334155), fontSize = 11.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
        }
    }
}

/**
 * Full-width gradient button. It always shows the play icon, including when the label reads Coming
 * soon.
 */
@Composable
private fun PrimaryExamAction(
    label: String,
    brush: Brush,
    onClick: () -> Unit,
) {
    // The brush is drawn as the background and the container is made transparent, because Material
    // buttons take only a solid container colour.
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .background(brush, RoundedCornerShape(14.dp)),
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            contentColor = Color.White,
        ),
    ) {
        Icon(Icons.Filled.PlayArrow, contentDescription = null, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(4.dp))
        Text(label, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Carousel entry point that shows the same access card as the list screen.
 */
@Composable
fun StudentExamCarouselCard(
    exam: ExamSummary,
    index: Int,
    accentPairs: List<Pair<Color, Color>>,
    startButtonBrush: Brush,
    resumeButtonBrush: Brush = startButtonBrush,
    canResume: Boolean,
    onStartExam: (Long) -> Unit,
    onStartFreshExam: (Long) -> Unit = onStartExam,
    onPayToUnlock: (Long) -> Unit,
    modifier: Modifier = Modifier,
) {
    // A one-id set built from canResume lets examAccessState report canResume equal to the flag,
    // unless the exam is coming soon.
    StudentExamAccessCard(
        exam = exam,
        index = index,
        access = examAccessState(exam, if (canResume) setOf(exam.id) else emptySet()),
        onStartExam = onStartExam,
        onStartFreshExam = onStartFreshExam,
        onPayToUnlock = onPayToUnlock,
        modifier = modifier,
    )
}
