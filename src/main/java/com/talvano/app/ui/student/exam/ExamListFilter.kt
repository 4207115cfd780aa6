/*
 * Exam list filter options, each with a string key; InProgress uses "progress" rather than its
 * lowercased name.
 */
package com.talvano.app.ui.student.exam

internal enum class ExamListFilter(val key: String) {
    All("all"),
    Ready("ready"),
    InProgress("progress"),
    Done("done"),
    Locked("locked"),
}
