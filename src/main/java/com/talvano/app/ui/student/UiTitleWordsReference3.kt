package com.talvano.app.ui.student

import com.talvano.app.ui.common.uiTitleWords

/**
 * Lets uiTitleWords be passed around as a String-to-String Function1 value.
 */
internal object UiTitleWordsReference3 : Function1<String, String> {
    override fun invoke(text: String): String = uiTitleWords(text)
}
