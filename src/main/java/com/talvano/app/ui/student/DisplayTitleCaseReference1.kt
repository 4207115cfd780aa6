/*
 * Singleton String-to-String function object whose invoke passes text unchanged to
 * displayTitleCase.
 */
package com.talvano.app.ui.student

import com.talvano.app.ui.common.displayTitleCase

internal object DisplayTitleCaseReference1 : Function1<String, String> {
    override fun invoke(text: String): String = displayTitleCase(text)
}
