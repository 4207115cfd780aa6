package com.talvano.app.ui.student

import com.talvano.app.ui.common.uiTitleWords

/**
 * Wraps uiTitleWords as an object so it can be passed as a (String) -> String value.
 */
object UiTitleWords : (String) -> String {
    override fun invoke(text: String): String = uiTitleWords(text)
}
