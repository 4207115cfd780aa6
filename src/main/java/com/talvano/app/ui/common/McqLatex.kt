package com.talvano.app.ui.common

/**
 * Text rules for MCQ content that may hold LaTeX: math between `$…$`, `$$…$$`, `\(…\)` or `\[…\]`
 * is rendered by KaTeX (assets/katex/mcq-math.html through [McqMathView]); everything else is
 * drawn as plain text.
 */
object McqLatex {
    private val delimitedMath = Regex(
        """\$\$(.+?)\$\$|\\\[(.+?)\\]|\\\((.+?)\\\)|\$([^$\n]+?)\$""",
        RegexOption.DOT_MATCHES_ALL,
    )

    // A TeX command (\frac, \sqrt …) or a braced super/subscript left visible in plain text.
    private val latexSource = Regex("""\\[a-zA-Z]+|[\^_]\{""")

    /** The text handed to KaTeX: line endings unified, outer blanks trimmed. */
    fun prepareForKatex(raw: String): String =
        raw.replace("\r\n", "\n").replace('\r', '\n').trim()

    /** True when [text] has delimited math or visible TeX source. */
    fun shouldRenderWithKatex(text: String): Boolean =
        needsKatexWebView(text) || hasVisibleLatexSource(text)

    /** Plain form of [raw]: each delimited formula is replaced by its inner source. */
    fun displayText(raw: String): String =
        delimitedMath.replace(prepareForKatex(raw)) { m ->
            m.groupValues.drop(1).first { it.isNotEmpty() }.trim()
        }

    /** True when [text] holds at least one delimited formula. */
    fun needsKatexWebView(text: String): Boolean = delimitedMath.containsMatchIn(text)

    /** True when [text] would show TeX commands as raw source if drawn natively. */
    fun hasVisibleLatexSource(text: String): Boolean = latexSource.containsMatchIn(text)

    /** The exam rule when native text is not preferred: any math in either form uses KaTeX. */
    fun shouldUseExamKatexWebView(raw: String, prepared: String, forceFullWebView: Boolean): Boolean =
        forceFullWebView || shouldRenderWithKatex(raw) || shouldRenderWithKatex(prepared)
}
