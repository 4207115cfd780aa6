package com.talvano.app.ui.shell

import com.talvano.app.ui.common.uiTitleWords

/** Function reference to the shared uiTitleWords formatter. */
private object UiTitleWordsRef : (String) -> String {
    /**
     * Lets uiTitleWords be passed wherever a (String) -> String is expected.
     */
    override fun invoke(value: String): String = uiTitleWords(value)
}
