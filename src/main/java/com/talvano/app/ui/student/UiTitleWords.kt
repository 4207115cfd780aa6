/*
 * Function object that hands its text unchanged to the shared uiTitleWords helper.
 */
package com.talvano.app.ui.student

import com.talvano.app.ui.common.uiTitleWords

object UiTitleWords : (String) -> String {
    override fun invoke(text: String): String = uiTitleWords(text)
}
