package com.talvano.app.ui.student.exam

// No content type is given, so every item shares one slot
internal fun ExamReviewItemType(items: List<Any>): (Int) -> Any? =
    { index ->
        items[index]
        null
    }
