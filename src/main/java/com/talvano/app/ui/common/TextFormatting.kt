package com.talvano.app.ui.common

import com.talvano.app.network.model.ExamResultPayload
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private const val INR_SIGN = "\u20B9"

private val uiTitleMinorWords = setOf(
    "a", "an", "and", "as", "at", "but", "by", "for", "in", "nor", "of", "on", "or", "the", "to", "vs",
)

fun formatListedExamPriceRupee(price: String?): String {
    // Null or non-numeric input shows a dash. For example, "499" becomes "₹499.00".
    val d = price?.toDoubleOrNull() ?: return "—"
    // Locale.US keeps a dot as the decimal separator whatever the device locale is.
    return INR_SIGN + String.format(Locale.US, "%.2f", d)
}

fun formatInrFromPaise(paise: Int, currency: String): String {
    // For example, 49900 paise gives "₹499.00". Any other currency code is written as a prefix,
    // such as "USD 499.00".
    val rupees = paise / 100.0
    val formatted = String.format(Locale.US, "%.2f", rupees)
    return if (currency.equals("INR", ignoreCase = true)) {
        "$INR_SIGN$formatted"
    } else {
        "$currency $formatted"
    }
}

/** Normalize exam titles for display: capitalize words, brand names correctly. */
fun displayTitleCase(text: String): String {
    if (text.isBlank()) return text
    // Runs of whitespace collapse to single spaces.
    return text.trim().split(Regex("\\s+")).joinToString(" ") { word ->
        titleCaseWord(word)
    }
}

/** A well-formed roman numeral (up to 3999), so words such as "civil" or "did" are not taken for one. */
private val romanNumeral = Regex("M{0,3}(CM|CD|D?C{0,3})(XC|XL|L?X{0,3})(IX|IV|V?I{0,3})", RegexOption.IGNORE_CASE)

private fun titleCaseWord(word: String): CharSequence {
    if (word.isEmpty()) return word
    if (word.all { it.isDigit() }) return word
    // A word that is a roman numeral is uppercased, so "iv" becomes "IV".
    if (word.matches(romanNumeral)) return word.uppercase(Locale.getDefault())
    return when {
        word.equals("i", ignoreCase = true) -> "I"
        word.equals("ii", ignoreCase = true) -> "II"
        word.equals("iii", ignoreCase = true) -> "III"
        // The brand spellings listed here all display as the app name.
        word.equals("CrackTET", ignoreCase = true) -> "TalvaNo"
        word.equals("DhyeyaSiddhi", ignoreCase = true) -> "TalvaNo"
        word.equals("dhyeyasiddhi", ignoreCase = true) -> "TalvaNo"
        word.equals("TalvaNo", ignoreCase = true) -> "TalvaNo"
        word.equals("MAHATET", ignoreCase = true) -> "MAHATET"
        else -> {
            // Lowercasing first turns all-caps input such as "EXAM" into "Exam".
            val lower = word.lowercase(Locale.getDefault())
            lower.replaceFirstChar { c ->
                if (c.isLowerCase()) c.titlecase(Locale.getDefault()) else c.toString()
            }
        }
    }
}

/**
 * Line-style Title Case for headings.
 * Short connectors stay lowercase (unless first word); roman numerals become uppercase.
 */
fun uiTitleWords(text: String): String {
    if (text.isBlank()) return text
    return text.trim().split(Regex("\\s+")).mapIndexed { index, token ->
        uiTitleWord(token, index)
    }.joinToString(" ")
}

private fun uiTitleWord(token: String, wordIndex: Int): String {
    if (token.isEmpty()) return token
    if (token == "&") return "&"
    if (token.equals("CrackTET", ignoreCase = true)) return "TalvaNo"
    if (token.equals("DhyeyaSiddhi", ignoreCase = true)) return "TalvaNo"
    if (token.equals("dhyeyasiddhi", ignoreCase = true)) return "TalvaNo"
    if (token.equals("TalvaNo", ignoreCase = true)) return "TalvaNo"
    if (token.equals("MAHATET", ignoreCase = true)) return "MAHATET"
    if (token.equals("i", ignoreCase = true)) return "I"
    if (token.equals("ii", ignoreCase = true)) return "II"
    if (token.equals("iii", ignoreCase = true)) return "III"
    if (token.equals("id", ignoreCase = true)) return "ID"
    if (token.all { it.isDigit() }) return token
    if (token.matches(romanNumeral)) return token.uppercase(Locale.getDefault())

    // Trailing non-letters (punctuation etc.) are kept as-is after the cased word.
    val suffix = token.takeLastWhile { !it.isLetter() }
    // A token of only punctuation is returned unchanged.
    val wordCore = token.dropLast(suffix.length)
    if (wordCore.isEmpty()) return token

    val lower = wordCore.lowercase(Locale.getDefault())
    // Minor words stay lowercase except as the first word. For example, "of," at index 2 stays
    // "of,", but "the" at index 0 becomes "The".
    val titled = if (wordIndex > 0 && lower in uiTitleMinorWords) {
        lower
    } else if (lower.isEmpty()) {
        lower
    } else {
        lower.replaceFirstChar { c ->
            if (c.isLowerCase()) c.titlecase(Locale.getDefault()) else c.toString()
        }
    }
    return titled + suffix
}

fun formatResultSummary(result: ExamResultPayload?): String {
    if (result == null) return "—"
    // Percentage takes priority over score. For example, 72.5 gives "72.5%".
    result.percentage?.let { return String.format(Locale.US, "%.1f%%", it) }
    val score = result.score
    val max = result.max_score
    return when {
        // The max > 0 check avoids showing "/ 0". A score of 45 out of 60 gives "45.0 / 60".
        score != null && max != null && max > 0.0 ->
            String.format(Locale.US, "%.1f / %.0f", score, max)
        score != null -> String.format(Locale.US, "%.1f", score)
        else -> "—"
    }
}

/** Parses the first 10 chars as a yyyy-MM-dd calendar day. */
private fun parseExamCalendarDay(iso: String): Date? {
    val day = iso.trim().take(10)
    // Only the digit shape is checked here. A parse failure returns null instead of throwing.
    if (!day.matches(Regex("""\d{4}-\d{2}-\d{2}"""))) return null
    return runCatching { SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day) }.getOrNull()
}

/** Sort key for `submittedAt` (newest first when sorted descending). */
fun submittedAtSortKey(raw: String?): Long {
    // Missing or unparseable values map to 0, so they sort as oldest when sorted descending.
    if (raw.isNullOrBlank()) return 0L
    return parseExamCalendarDay(raw.trim().take(10))?.time ?: 0L
}

/**
 * Displays access/validity dates as day only (`d MMM yyyy`).
 * Does not invent times; non-ISO strings are shown trimmed (max 16 chars).
 */
fun formatIsoAccessDisplay(raw: String?): String {
    val s = raw?.trim() ?: return "—"
    if (s.isEmpty()) return "—"
    val date = parseExamCalendarDay(s.take(10)) ?: return s.take(16)
    // Parsing uses the US locale, but the month name follows the device locale.
    return SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(date)
}

/** Result card "submitted": same day-only rule as access dates (no invented times). */
fun formatResultSubmittedDisplay(raw: String?): String {
    if (raw.isNullOrBlank()) return "—"
    val date = parseExamCalendarDay(raw.trim().take(10)) ?: return raw.trim().take(16)
    return SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(date)
}

/** Short exam validity line from `validFrom` / `validUntil` (calendar dates). */
fun formatExamValidityShort(validFrom: String?, validUntil: String?): String? {
    val until = validUntil?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    // An unparseable end date shows its first 10 raw characters.
    val endDate = parseExamCalendarDay(until) ?: return "Until ${until.take(10)}"
    val fmt = SimpleDateFormat("d MMM yyyy", Locale.getDefault())
    val from = validFrom?.trim()?.takeIf { it.isNotEmpty() }
    val start = from?.let(::parseExamCalendarDay)
    // A range appears only when a parseable start differs from the end. Otherwise only the end
    // date is shown.
    return if (start != null && start != endDate) {
        "${fmt.format(start)}–${fmt.format(endDate)}"
    } else {
        "Until ${fmt.format(endDate)}"
    }
}

@JvmName("displayTitleCaseOf")
fun String.displayTitleCase(): String = displayTitleCase(this)
