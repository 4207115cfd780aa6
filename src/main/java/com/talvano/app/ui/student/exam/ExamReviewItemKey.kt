/*
 * Adapts an index-and-item key function to the index-only form.
 */
package com.talvano.app.ui.student.exam

internal fun ExamReviewItemKey(
    key: (Int, Any) -> Any,
    items: List<Any>,
): (Int) -> Any =
    { index -> key.invoke(index, items[index]) }
