/*
 * Function object that passes its text unchanged to the shared displayTitleCase helper.
 */
package com.talvano.app.ui.student

import com.talvano.app.ui.common.displayTitleCase

object DisplayTitleCase : (String) -> String {
    override fun invoke(text: String): String = displayTitleCase(text)
}
