/*
 * Gives null as the content type for every item.
 */
package com.talvano.app.ui.student.results

private object StudentResultItemsNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
