/*
 * Second function object that, like DisplayTitleCase, hands the same text to displayTitleCase.
 */
package com.talvano.app.ui.student

import com.talvano.app.ui.common.displayTitleCase

object DisplayTitleCaseAlt : (String) -> String {
    override fun invoke(text: String): String = displayTitleCase(text)
}
