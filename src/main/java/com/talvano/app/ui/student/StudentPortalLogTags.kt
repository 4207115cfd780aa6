/*
 * Declares two private log tag constants, which Kotlin makes visible only inside this file.
 */
package com.talvano.app.ui.student

private const val LOG_TAG = "CrackTETStudent"

private const val EXAM_LOG_TAG = "CrackTETExam"
