/*
 * Renders one row of the exam results list, looked up by index in a list fixed at construction.
 * Each call derives the title, the submission label and a rounded percentage from the payload, and
 * marks the row whose id matches the spotlight result. A tap first writes the attempt id into the
 * shared selection state and then calls the history callback, so that callback can already read
 * the new selection.
 */
package com.talvano.app.ui.student.results

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.talvano.app.network.model.ExamResultPayload
import com.talvano.app.ui.common.formatResultSubmittedDisplay

import java.util.Locale

internal class StudentResultItemContent(
    private val items: List<ExamResultPayload>,
    private val examName: String,
    private val spotlight: ExamResultPayload?,
    private val selectedAttemptId: MutableState<Long?>,
    private val onHistoryTap: (ExamResultPayload) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val r = items[index]
        val title = examResultDisplayTitle(r, examName)
        val whenLabel = formatResultSubmittedDisplay(r.submitted_at)
        val pct = resultPercentage(r)
        // A percentage of 87.6 is shown as "88%" with US formatting and no decimals, and a null
        // percentage is shown as a dash.
        val scoreText = pct?.let { String.format(Locale.US, "%.0f%%", it) } ?: "—"
        // When the spotlight is null or its id is null, no row is marked, even a row whose own id
        // is null.
        val isTop = spotlight?.id != null && spotlight.id == r.id
        // Keyed on the state holder, the row and the callback, so the click lambda is rebuilt only
        // when one of them changes.
        val onOpen = remember(selectedAttemptId, r, onHistoryTap) {
            {
                selectedAttemptId.value = r.id
                onHistoryTap(r)
            }
        }

        ResultRecentExamRow(
            title = title,
            whenLabel = whenLabel,
            scorePercentLabel = scoreText,
            isTopPerformer = isTop,
            onClick = onOpen,
        )
    }
}
