/*
 * Draws the exam series card for one list index and passes the formatting helpers and purchase
 * callbacks through unchanged. The trial and dummy-payment actions are built for each row, so a
 * card gets no such action when its row rules it out. The dummy action only writes the row's id
 * into the shared dummyConfirmSeriesId state.
 */
package com.talvano.app.ui.student.examseries

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvano.app.network.model.ExamSeriesRow

internal class ExamSeriesListItemContent(
    private val items: List<ExamSeriesRow>,
    private val titleWords: (String) -> String,
    private val displayTitleCase: (String) -> String,
    private val formatRupees: (Int) -> String,
    private val formatIsoDate: (String?) -> String,
    private val onBuySeries: (Long) -> Unit,
    private val onOpenUnlockedExam: (Long) -> Unit,
    private val onStartExamSeriesTrial: (Long) -> Unit,
    private val dummyPurchaseEnabled: Boolean,
    private val dummyConfirmSeriesId: MutableState<Long?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this call throws.
        val row = items[index]
        ExamSeriesCard(
            row = row,
            displayTitleCase = displayTitleCase,
            titleWords = titleWords,
            formatRupees = formatRupees,
            formatIsoDate = formatIsoDate,
            onBuySeries = onBuySeries,
            onOpenUnlockedExam = onOpenUnlockedExam,
            onStartTrial = if (row.trial_available) {
                { onStartExamSeriesTrial(row.id) }
            } else {
                // Null leaves the card without a trial action when the row has no trial available.
                null
            },
            onDummyPayment = if (dummyPurchaseEnabled && !row.has_paid_unlock) {
                { dummyConfirmSeriesId.value = row.id }
            } else {
                // Null when dummy purchase is off or the row already has a paid unlock, so an
                // enabled flag with has_paid_unlock true still gives null.
                null
            },
        )
    }
}
