/*
 * Function object form of displayTitleCase; invoke returns exactly what displayTitleCase returns.
 */
package com.talvano.app.ui.student

import com.talvano.app.ui.common.displayTitleCase

internal object DisplayTitleCaseReference3 : Function1<String, String> {
    override fun invoke(text: String): String = displayTitleCase(text)
}
