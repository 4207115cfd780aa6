package com.talvano.app.ui.student

import com.talvano.app.ui.common.uiTitleWords

/**
 * Singleton Function1 whose invoke forwards its text argument straight to uiTitleWords.
 */
internal object UiTitleWordsReference1 : Function1<String, String> {
    override fun invoke(text: String): String = uiTitleWords(text)
}
