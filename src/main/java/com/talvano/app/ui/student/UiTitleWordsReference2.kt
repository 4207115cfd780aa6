package com.talvano.app.ui.student

import com.talvano.app.ui.common.uiTitleWords

/**
 * Stateless function object wrapping uiTitleWords, returning its result without further change.
 */
internal object UiTitleWordsReference2 : Function1<String, String> {
    override fun invoke(text: String): String = uiTitleWords(text)
}
