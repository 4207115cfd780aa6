/*
 * Lists exam series in a lazy column: a header item, an optional loading bar, and then either an
 * empty-state card or one item per row. Each row item is drawn by ExamSeriesListItemContent, which
 * is built once from the rows, the callbacks and the shared dummyConfirmSeriesId state. The
 * list-level confirm dialog reads that state, so a demo unlock reaches onDummyPurchase only after
 * the dialog is confirmed. ExamSeriesCard, which the purchase screen also uses, draws one series
 * with its price, access label, unlocked exams and action buttons.
 */
package com.talvano.app.ui.student.examseries

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvano.app.AppScreenLambdas
import com.talvano.app.DemoUnlockConfirmDialog
import com.talvano.app.network.model.ExamSeriesRow
import com.talvano.app.ui.common.displayTitleCase
import com.talvano.app.ui.common.uiTitleWords
import com.talvano.app.ui.theme.MahatetBrand
import com.talvano.app.ui.theme.MahatetCardBorder
import com.talvano.app.ui.theme.MahatetInk
import com.talvano.app.ui.theme.MahatetMuted

/**
 * Exam-series store, "My exams" and Complete Paper lists (tabs "exam_series", "my_exams",
 * "complete_paper"). Buy opens the series purchase screen; trial, demo unlock (after its confirm
 * dialog) and opening an unlocked exam go straight to their callbacks.
 */
@Composable
fun StudentExamSeriesListScreen(
    rows: List<ExamSeriesRow>,
    loading: Boolean,
    dummyPurchaseEnabled: Boolean,
    formatRupees: (Int) -> String,
    formatIsoDate: (String?) -> String,
    onRefresh: () -> Unit,
    onOpenExam: (Long) -> Unit,
    onBuySeries: (Long) -> Unit,
    onCrossLink: () -> Unit,
    onStartTrial: (Long) -> Unit,
    onDummyPurchase: (Long) -> Unit,
    eyebrow: String = "Exam store",
    title: String = "Exam series",
    subtitle: String = "Pick a domain, then buy or start a trial on a series to unlock every test in it.",
    emptyTitle: String = "No exam series yet",
    emptyMessage: String = "When exam series are published, they appear here.",
    crossLinkLabel: String = "Complete Paper",
) {
    // A non-null id opens the demo-unlock confirm dialog for that series, and null closes it. The
    // state object is handed to the item content built next.
    val dummyConfirmSeriesId = remember { mutableStateOf<Long?>(null) }
    // Built outside the LazyColumn so each item lambda only calls it with its scope and index.
    val itemContent = ExamSeriesListItemContent(
        rows, ::uiTitleWords, ::displayTitleCase, formatRupees, formatIsoDate,
        onBuySeries, onOpenExam, onStartTrial, dummyPurchaseEnabled, dummyConfirmSeriesId,
    )
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The header is the first lazy item, so it scrolls away with the list instead of staying
        // pinned.
        item {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Surface(shape = RoundedCornerShape(12.dp), color = MahatetBrand.copy(alpha = 0.12f)) {
                    // The eyebrow is shown uppercased, so the default "Exam store" reads "EXAM
                    // STORE". Unlike the title, it is not passed through uiTitleWords.
                    Text(
                        eyebrow.uppercase(),
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                        color = Color(0xFF0284C7),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 1.1.sp,
                    )
                }
                Text(uiTitleWords(title), color = MahatetInk, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
                // The subtitle is shown as given, without title-casing.
                Text(subtitle, color = MahatetMuted, fontSize = 13.sp)
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    // Cross-link and refresh sit at opposite ends of the row.
                    TextButton(onClick = onCrossLink) { Text(uiTitleWords(crossLinkLabel), fontWeight = FontWeight.SemiBold) }
                    TextButton(onClick = onRefresh, content = AppScreenLambdas.MainActivityScreens.refreshButtonLabel)
                }
            }
        }
        // The bar is added above the rows without hiding them, so stale rows stay visible during a
        // refresh.
        if (loading) {
            item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
        }
        // Checked independently of loading, so an empty first load shows both the bar and the
        // empty card.
        if (rows.isEmpty()) {
            item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFFF1F5F9)),
                ) {
                    Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(uiTitleWords(emptyTitle), color = Color(0xFF334155), fontWeight = FontWeight.SemiBold)
                        Text(emptyMessage, color = MahatetMuted, fontSize = 13.sp)
                    }
                }
            }
        } else {
            // Keys come from each row's id, and LazyColumn requires keys to be unique within the
            // list. Stable keys keep an item's state attached to its series when rows are
            // reordered.
            items(
                count = rows.size,
                key = ExamSeriesListKeyAt({ it.id }, rows),
                contentType = ExamSeriesListContentTypeAt(ExamSeriesListDefaultContentType, rows),
            ) { index -> itemContent(this, index) }
        }
    }
    // Clears the id before calling onDummyPurchase, so the dialog closes even if the callback
    // refreshes the list. Dismissing clears the id without calling anything.
    dummyConfirmSeriesId.value?.let { id ->
        DemoUnlockConfirmDialog(
            onConfirm = {
                dummyConfirmSeriesId.value = null
                onDummyPurchase(id)
            },
            onDismiss = { dummyConfirmSeriesId.value = null },
        )
    }
}

/**
 * One series: price, access state, its exams once unlocked, and the buy / trial / demo-unlock
 * actions (a null action is hidden).
 */
@Composable
fun ExamSeriesCard(
    row: ExamSeriesRow,
    displayTitleCase: (String) -> String,
    titleWords: (String) -> String,
    formatRupees: (Int) -> String,
    formatIsoDate: (String?) -> String,
    onBuySeries: (Long) -> Unit,
    onOpenUnlockedExam: (Long) -> Unit,
    onStartTrial: (() -> Unit)?,
    onDummyPayment: (() -> Unit)?,
) {
    // Owned, paid-unlocked or free rows count as paid and hide Buy. An active trial does not
    // count, so a row on trial still offers Buy.
    val paid = row.owned || row.has_paid_unlock || row.is_free
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(1.dp, MahatetCardBorder),
    ) {
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // A null or blank domain name adds no line at all, rather than an empty one.
            row.domain_name?.takeIf { it.isNotBlank() }?.let {
                Text(titleWords(it), color = Color(0xFF0284C7), fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }
            Text(displayTitleCase(row.name), color = MahatetInk, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
            row.description?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = Color(0xFF475569), fontSize = 13.sp, lineHeight = 19.sp)
            }
            Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Free rows show the "Free" label. Otherwise price_paise goes to formatRupees
                // unchanged.
                Text(
                    if (row.is_free) titleWords("Free") else formatRupees(row.price_paise),
                    color = MahatetBrand,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.ExtraBold,
                )
                // The struck-through price appears only for a non-free row whose actual price is
                // higher. For example, 49900 against 29900 shows both, while equal values show
                // only the price.
                if (!row.is_free && row.actual_price_paise > row.price_paise) {
                    Text(
                        formatRupees(row.actual_price_paise),
                        color = Color(0xFF94A3B8),
                        fontSize = 13.sp,
                        textDecoration = TextDecoration.LineThrough,
                    )
                }
                // The exam count is shown even when the row has no access.
                Text("${row.exams_count} ${titleWords("exams")}", color = MahatetMuted, fontSize = 12.sp)
            }
            // Ownership wins over a trial, so an owned row with trial_active still reads
            // "Unlocked". A row that is only free gets no access label.
            val access = when {
                row.owned || row.has_paid_unlock -> titleWords("Unlocked")
                row.trial_active -> "${titleWords("Trial until")} ${formatIsoDate(row.trial_ends_at)}"
                else -> null
            }
            // Null access adds nothing.
            access?.let { Text(it, color = Color(0xFF15803D), fontSize = 13.sp, fontWeight = FontWeight.SemiBold) }
            // Series exams and subscription-unlocked exams are merged. distinctBy keeps the first
            // entry for each id, so the series copy wins. Only exams explicitly unpublished are
            // dropped, and a null is_published counts as published.
            if (row.hasSeriesAccess) {
                (row.exams + row.subscription_unlocked_exams)
                    .distinctBy { it.id }
                    .filter { it.is_published != false }
                    .forEach { exam ->
                        TextButton(onClick = { onOpenUnlockedExam(exam.id) }) {
                            // One text button per remaining exam, opening it by id.
                            Text(displayTitleCase(exam.name), fontWeight = FontWeight.SemiBold)
                        }
                    }
            }
            // Buy repeats the current price inside the button label.
            if (!paid) {
                Button(
                    onClick = { onBuySeries(row.id) },
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = MahatetBrand),
                ) { Text("${titleWords("Buy")} · ${formatRupees(row.price_paise)}", fontWeight = FontWeight.Bold) }
            }
            // A null callback hides the trial button. The day count is interpolated into a fixed
            // English label that does not go through titleWords.
            onStartTrial?.let {
                OutlinedButton(onClick = it, shape = RoundedCornerShape(12.dp)) {
                    Text("Start ${row.trial_duration_days}-day free trial", fontWeight = FontWeight.SemiBold)
                }
            }
            // Hidden when null, and the label comes from a shared lambda.
            onDummyPayment?.let {
                OutlinedButton(
                    onClick = it,
                    shape = RoundedCornerShape(12.dp),
                    content = AppScreenLambdas.MainActivityScreens.demoUnlockButtonLabel,
                )
            }
        }
    }
}
