/*
 * Turns a per-item content-type function into a lookup by list index.
 */
package com.talvano.app.ui.student.results

private class StudentResultItemsContentType(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
