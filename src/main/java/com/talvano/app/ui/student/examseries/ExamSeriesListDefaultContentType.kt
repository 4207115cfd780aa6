/*
 * Content-type function that returns null for every item it gets.
 */
package com.talvano.app.ui.student.examseries

internal object ExamSeriesListDefaultContentType : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
