/*
 * Function object that takes a nullable string and passes it, null included, to
 * formatListedExamPriceRupee.
 */
package com.talvano.app.ui.student

import com.talvano.app.ui.common.formatListedExamPriceRupee

object FormatListedExamPriceRupee : (String?) -> String {
    override fun invoke(text: String?): String = formatListedExamPriceRupee(text)
}
