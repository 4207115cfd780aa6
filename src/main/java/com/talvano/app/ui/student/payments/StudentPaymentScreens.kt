/*
 * Renders a student's payment history as one scrolling list with three sections, in this order:
 * exam series purchases, exam purchases and paper subscription purchases. StudentMyPaymentsScreen
 * receives an already fetched payload and a loading flag from its caller and splits the payload
 * into three row lists. Each section emits one card per row, or a single empty-state card with a
 * button wired to a navigation callback when that list is empty. The three row cards take the
 * amount formatter as a function parameter, and the screen passes them the private formatAmount at
 * the end of this file. The screen holds no state of its own: it reads isLoading and calls
 * onRefresh, and any reload happens in the caller.
 */
package com.talvano.app.ui.student.payments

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvano.app.network.model.ExamPaymentHistoryRow
import com.talvano.app.network.model.PaperPaymentHistoryRow
import com.talvano.app.network.model.PaymentHistoryPayload
import com.talvano.app.network.model.SeriesPaymentHistoryRow
import com.talvano.app.ui.common.displayTitleCase
import com.talvano.app.ui.common.uiTitleWords
import com.talvano.app.ui.theme.MahatetIndigo
import java.util.Locale

/**
 * The section order on screen is series, exam, paper, which is not the order of the callbacks or
 * the local lists, so check both places when reordering. The same onOpenPapers callback serves the
 * series and paper empty states, while onOpenExamList serves only the exam empty state.
 */
@Composable
fun StudentMyPaymentsScreen(
    history: PaymentHistoryPayload?,
    isLoading: Boolean,
    onOpenPapers: () -> Unit,
    onOpenExamList: () -> Unit,
    onRefresh: () -> Unit,
) {
    // orEmpty turns a null payload or a null list into an empty list. When history is null and
    // isLoading is false, for example after a failed first load, all three sections show their
    // empty-state cards instead of an error.
    val examRows = history?.exam_payments.orEmpty()
    val paperRows = history?.paper_payments.orEmpty()
    val seriesRows = history?.series_payments.orEmpty()
    Box(
        Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(
                        Color(0xFFF8FAFF),
                        Color(0xFFEEF2FF),
                        Color(0xFFFDF4FF),
                    ),
                ),
            ),
    ) {
        // Both conditions are needed. The full-screen spinner appears only on a first load with
        // nothing to show yet, so a reload with data already present keeps the list visible.
        // Dropping the null check would blank the list on every refresh.
        if (isLoading && history == null) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = MahatetIndigo,
            )
        } else {
            // The header, spacer and section titles are separate items ahead of the keyed row
            // items, so the whole page scrolls as one list rather than in nested scrolling
            // containers.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                item {
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top,
                    ) {
                        Column(
                            Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                        ) {
                            Text(
                                uiTitleWords("My payments"),
                                fontSize = 22.sp,
                                fontWeight = FontWeight.ExtraBold,
                                color = Color(0xFF111827),
                            )
                            Text(
                                "Exam purchases and subscription paper payments.",
                                fontSize = 13.sp,
                                color = Color(0xFF64748B),
                            )
                        }
                        // This branch is reached during a reload that already has data. The small
                        // spinner takes the Refresh button's place, so no second refresh can be
                        // started from here until the caller sets isLoading back to false.
                        if (isLoading) {
                            CircularProgressIndicator(
                                modifier = Modifier
                                    .padding(start = 8.dp)
                                    .size(28.dp),
                                color = MahatetIndigo,
                                strokeWidth = 3.dp,
                            )
                        } else {
                            TextButton(onClick = onRefresh) {
                                Text(uiTitleWords("Refresh"), fontWeight = FontWeight.SemiBold)
                            }
                        }
                    }
                }

                // This adds 4dp on top of the 12dp spacedBy gap, which gives a 28dp gap between
                // the header and the first section title.
                item {
                    Spacer(Modifier.height(4.dp))
                }
                item {
                    Text(
                        uiTitleWords("Exam series purchases"),
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 15.sp,
                        color = Color(0xFF0F172A),
                    )
                }
                // The empty and non-empty branches emit different item counts, so the section
                // title item is emitted outside the branch to keep it in place either way.
                if (seriesRows.isEmpty()) {
                    item {
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(16.dp),
                            colors = CardDefaults.cardColors(containerColor = Color(0xFFF1F5F9)),
                        ) {
                            Column(
                                Modifier
                                    .fillMaxWidth()
                                    .padding(18.dp),
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                Text(
                                    uiTitleWords("No series payments yet."),
                                    fontWeight = FontWeight.SemiBold,
                                    color = Color(0xFF334155),
                                )
                                Text(
                                    "Exam series and Complete Paper purchases show here after checkout.",
                                    fontSize = 13.sp,
                                    color = Color(0xFF64748B),
                                )
                                // Series purchases are tied to papers, so this empty state sends
                                // the student to papers rather than to the exam list.
                                OutlinedButton(
                                    onClick = onOpenPapers,
                                    shape = RoundedCornerShape(12.dp),
                                ) {
                                    Text("Open papers", fontWeight = FontWeight.SemiBold)
                                }
                            }
                        }
                    }
                } else {
                    // LazyColumn requires keys to be unique across all items, and it throws on a
                    // duplicate. The section prefix keeps rows apart when two lists reuse an id,
                    // for example series id 7 and exam id 7 become "series-7" and "exam-7". Two
                    // rows with the same id inside one list would still collide.
                    items(
                        seriesRows,
                        key = { row -> "series-${row.id}" },
                    ) { row ->
                        SeriesPaymentHistoryCard(row = row, formatAmount = ::formatAmount)
                    }
                }

                item {
                    Text(
                        uiTitleWords("Exam purchases"),
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 15.sp,
                        color = Color(0xFF0F172A),
                    )
                }
                if (examRows.isEmpty()) {
                    item {
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(16.dp),
                            colors = CardDefaults.cardColors(containerColor = Color(0xFFF1F5F9)),
                        ) {
                            Column(
                                Modifier
                                    .fillMaxWidth()
                                    .padding(18.dp),
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                Text(
                                    uiTitleWords("No exam payments yet."),
                                    fontWeight = FontWeight.SemiBold,
                                    color = Color(0xFF334155),
                                )
                                Text(
                                    "Paid exam unlocks will appear here after checkout.",
                                    fontSize = 13.sp,
                                    color = Color(0xFF64748B),
                                )
                                OutlinedButton(
                                    onClick = onOpenExamList,
                                    shape = RoundedCornerShape(12.dp),
                                ) {
                                    Text("Open exams", fontWeight = FontWeight.SemiBold)
                                }
                            }
                        }
                    }
                } else {
                    // Keys use the "exam-" prefix so they cannot clash with series or paper rows
                    // that share a numeric id.
                    items(
                        examRows,
                        key = { row -> "exam-${row.id}" },
                    ) { row ->
                        ExamPaymentHistoryCard(
                            row = row,
                            formatAmount = ::formatAmount,
                        )
                    }
                }

                item {
                    Text(
                        uiTitleWords("Paper subscription purchases"),
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 15.sp,
                        color = Color(0xFF0F172A),
                    )
                }
                if (paperRows.isEmpty()) {
                    item {
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(16.dp),
                            colors = CardDefaults.cardColors(containerColor = Color(0xFFF1F5F9)),
                        ) {
                            Column(
                                Modifier
                                    .fillMaxWidth()
                                    .padding(18.dp),
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                Text(
                                    uiTitleWords("No paper payments recorded."),
                                    fontWeight = FontWeight.SemiBold,
                                    color = Color(0xFF334155),
                                )
                                Text(
                                    "Subscription purchases and renewals show here when available from your account.",
                                    fontSize = 13.sp,
                                    color = Color(0xFF64748B),
                                )
                                OutlinedButton(
                                    onClick = onOpenPapers,
                                    shape = RoundedCornerShape(12.dp),
                                ) {
                                    Text("Open papers", fontWeight = FontWeight.SemiBold)
                                }
                            }
                        }
                    }
                } else {
                    // Keys use the "paper-" prefix for the same cross-section uniqueness as the
                    // other two sections.
                    items(
                        paperRows,
                        key = { row -> "paper-${row.id}" },
                    ) { row ->
                        PaperPaymentHistoryCard(row = row, formatAmount = ::formatAmount)
                    }
                }
            }
        }
    }
}

/**
 * Shows one exam payment as a white card: a header row with title and amount, then up to four
 * detail lines (status, gateway, paid time, reference). Each detail line appears only when its
 * field is non-null and non-blank, so a row with only an amount shows just the header.
 */
@Composable
fun ExamPaymentHistoryCard(
    row: ExamPaymentHistoryRow,
    formatAmount: (String?, Int) -> String,
) {
    // A null or blank exam_name falls back to the generic label, so the title line is never empty.
    // Only a real name goes through displayTitleCase.
    val title = row.exam_name?.takeIf { it.isNotBlank() }?.let { displayTitleCase(it) } ?: uiTitleWords("Exam")
    // Card elevation is set to zero, so the shadow modifier, clipped to the same 16dp shape, is
    // the only shadow drawn. Changing one without the other gives a double or mismatched shadow.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(4.dp, RoundedCornerShape(16.dp)),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = BorderStroke(1.dp, Color(0xFFE2E8F0)),
    ) {
        Column(
            Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the title all width the amount does not need, so a long exam
                // name wraps instead of pushing the amount off the right edge.
                Text(
                    title,
                    modifier = Modifier.weight(1f),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color(0xFF0F172A),
                )
                // The amount goes through the injected formatter, so a different currency style
                // can be passed without editing this card.
                Text(
                    formatAmount(row.currency, row.amount_paise),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.ExtraBold,
                    color = MahatetIndigo,
                )
            }
            // Status is recased through displayTitleCase, while gateway, paid time and reference
            // below are printed exactly as received.
            row.status?.takeIf { it.isNotBlank() }?.let { st ->
                Text(
                    "${uiTitleWords("Status")}: ${displayTitleCase(st)}",
                    fontSize = 12.sp,
                    color = Color(0xFF64748B),
                )
            }
            row.gateway?.takeIf { it.isNotBlank() }?.let { gw ->
                Text(
                    "${uiTitleWords("Gateway")}: $gw",
                    fontSize = 12.sp,
                    color = Color(0xFF64748B),
                )
            }
            // paid_at is shown as the raw string with no date parsing, so its format is whatever
            // the payload carries.
            row.paid_at?.takeIf { it.isNotBlank() }?.let { pa ->
                Text(
                    "${uiTitleWords("Paid")}: $pa",
                    fontSize = 12.sp,
                    color = Color(0xFF64748B),
                )
            }
            // The reference uses a smaller, lighter font to mark it as secondary detail.
            row.payment_ref?.takeIf { it.isNotBlank() }?.let { ref ->
                Text(
                    "${uiTitleWords("Ref")}: $ref",
                    fontSize = 11.sp,
                    color = Color(0xFF94A3B8),
                )
            }
        }
    }
}

/**
 * Uses the same layout as the exam card, but a series row has no status line. Only gateway, paid
 * time and reference can appear under the header.
 */
@Composable
fun SeriesPaymentHistoryCard(
    row: SeriesPaymentHistoryRow,
    formatAmount: (String?, Int) -> String,
) {
    // A null or blank series_name falls back to the generic series label.
    val title = row.series_name?.takeIf { it.isNotBlank() }?.let { displayTitleCase(it) } ?: uiTitleWords("Exam series")
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(4.dp, RoundedCornerShape(16.dp)),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = BorderStroke(1.dp, Color(0xFFE2E8F0)),
    ) {
        Column(
            Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    title,
                    modifier = Modifier.weight(1f),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color(0xFF0F172A),
                )
                Text(
                    formatAmount(row.currency, row.amount_paise),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.ExtraBold,
                    color = MahatetIndigo,
                )
            }
            row.gateway?.takeIf { it.isNotBlank() }?.let { gw ->
                Text(
                    "${uiTitleWords("Gateway")}: $gw",
                    fontSize = 12.sp,
                    color = Color(0xFF64748B),
                )
            }
            row.paid_at?.takeIf { it.isNotBlank() }?.let { pa ->
                Text(
                    "${uiTitleWords("Paid")}: $pa",
                    fontSize = 12.sp,
                    color = Color(0xFF64748B),
                )
            }
            row.payment_ref?.takeIf { it.isNotBlank() }?.let { ref ->
                Text(
                    "${uiTitleWords("Ref")}: $ref",
                    fontSize = 11.sp,
                    color = Color(0xFF94A3B8),
                )
            }
        }
    }
}

/**
 * Laid out like the exam card, but with an indigo-tinted container and border and a sky-blue
 * amount to mark subscription payments. It adds a period line between gateway and paid time.
 */
@Composable
fun PaperPaymentHistoryCard(
    row: PaperPaymentHistoryRow,
    formatAmount: (String?, Int) -> String,
) {
    // A null or blank paper_name falls back to the generic paper label.
    val title = row.paper_name?.takeIf { it.isNotBlank() }?.let { displayTitleCase(it) } ?: uiTitleWords("Paper")
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(4.dp, RoundedCornerShape(16.dp)),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFFEEF2FF)),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = BorderStroke(1.dp, Color(0xFFC7D2FE)),
    ) {
        Column(
            Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    title,
                    modifier = Modifier.weight(1f),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color(0xFF0F172A),
                )
                Text(
                    formatAmount(row.currency, row.amount_paise),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.ExtraBold,
                    color = Color(0xFF0284C7),
                )
            }
            row.status?.takeIf { it.isNotBlank() }?.let { st ->
                Text(
                    "${uiTitleWords("Status")}: ${displayTitleCase(st)}",
                    fontSize = 12.sp,
                    color = Color(0xFF64748B),
                )
            }
            row.gateway?.takeIf { it.isNotBlank() }?.let { gw ->
                Text(
                    "${uiTitleWords("Gateway")}: $gw",
                    fontSize = 12.sp,
                    color = Color(0xFF64748B),
                )
            }
            // Blank dates are dropped before joining. With both dates the line reads "start →
            // end". With only one date it shows that date alone and no arrow, so a lone start and
            // a lone end look the same. With neither, the result is an empty string.
            val period =
                listOfNotNull(
                    row.starts_at?.takeIf { it.isNotBlank() },
                    row.ends_at?.takeIf { it.isNotBlank() },
                ).joinToString(" → ")
            // An empty period means both dates were missing or blank, so the Period line is left
            // out entirely.
            if (period.isNotBlank()) {
                Text(
                    "${uiTitleWords("Period")}: $period",
                    fontSize = 12.sp,
                    color = Color(0xFF64748B),
                )
            }
            row.paid_at?.takeIf { it.isNotBlank() }?.let { pa ->
                Text(
                    "${uiTitleWords("Paid")}: $pa",
                    fontSize = 12.sp,
                    color = Color(0xFF64748B),
                )
            }
            row.payment_ref?.takeIf { it.isNotBlank() }?.let { ref ->
                Text(
                    "${uiTitleWords("Ref")}: $ref",
                    fontSize = 11.sp,
                    color = Color(0xFF94A3B8),
                )
            }
        }
    }
}

/**
 * Converts an integer amount in paise to a display string. The amount is divided by 100.0 and
 * formatted to two decimals with Locale.US, so the decimal separator is always a dot whatever the
 * device locale. A null or blank currency defaults to INR. For example, (null, 12345) gives
 * "₹123.45" and ("usd", 500) gives "usd 5.00".
 */
private fun formatAmount(currency: String?, paise: Int): String {
    val cur = currency?.takeIf { it.isNotBlank() } ?: "INR"
    val major = paise / 100.0
    val amt = String.format(Locale.US, "%.2f", major)
    // The match ignores case, so "inr" also gets the rupee sign. Any other code is printed before
    // the amount in the case it arrived in.
    return if (cur.equals("INR", ignoreCase = true)) {
        "₹$amt"
    } else {
        "$cur $amt"
    }
}
