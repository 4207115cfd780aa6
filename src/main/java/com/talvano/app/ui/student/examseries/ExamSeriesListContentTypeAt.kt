/*
 * Turns a function that picks a content type for each row into a lookup by list index over a fixed
 * list of rows.
 */
package com.talvano.app.ui.student.examseries

import com.talvano.app.network.model.ExamSeriesRow

internal class ExamSeriesListContentTypeAt(
    private val contentType: (ExamSeriesRow) -> Any?,
    private val items: List<ExamSeriesRow>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
