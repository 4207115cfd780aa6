package com.talvano.app.ui.student

import com.talvano.app.ui.common.uiTitleWords

/**
 * Singleton invoke delegates each call to uiTitleWords and returns its output.
 */
internal object UiTitleWordsReference4 : Function1<String, String> {
    override fun invoke(text: String): String = uiTitleWords(text)
}
